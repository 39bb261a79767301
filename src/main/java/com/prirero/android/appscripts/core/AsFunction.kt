package com.prirero.android.appscripts.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean

/** A script function called from Java: the arguments are Java values, the engine converts them. */
interface AsFunction {
    fun call(vararg params: Any?): Any?
}

/** A function holding engine handles that must be freed when it is no longer needed. */
interface AsFunctionWithResources : AsFunction {
    fun freeResources()
}

/** Calls the function later on the script's event loop; every call runs it again. */
open class AsListenerFunction(private val asFunction: AsFunction, private val eventLoop: ExecutorService) : AsFunction {
    override fun call(vararg params: Any?): Any? {
        eventLoop.execute { asFunction.call(*params) }
        return null
    }
}

/** A callback: runs once, later, on the script's event loop; further calls are ignored. */
class AsPendingFunction(asFunction: AsFunction, eventLoop: ExecutorService) : AsListenerFunction(asFunction, eventLoop) {
    private val called = AtomicBoolean()

    override fun call(vararg params: Any?): Any? = if (called.compareAndSet(false, true)) super.call(*params) else null
}
