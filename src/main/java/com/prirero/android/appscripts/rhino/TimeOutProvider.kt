/*
 * Gives each timeout an increasing int id and keeps its future in a concurrent map until the
 * timeout fires or is cleared. clearTimeout uses that map to cancel a timeout by its id.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.BaseAsExecutor
import com.prirero.android.appscripts.core.JsEngine
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

/** setTimeout/clearTimeout of the scripts: the callback runs once, later, on the script's loop. */
abstract class TimeOutProvider<F> {
    protected abstract val jsEngine: JsEngine<F, *>

    private val timeOuts = ConcurrentHashMap<Int, Future<*>>()
    private val lastId = AtomicInteger()

    fun setTimeout(callback: F?, delayMillis: Long): Int {
        val id = lastId.incrementAndGet()
        val function = jsEngine.toAsFunction(callback)
        // The task removes its own entry before calling back, so a later clearTimeout with that id
        // finds nothing.
        timeOuts[id] = (jsEngine.asExecutor as BaseAsExecutor).scheduleOnCurrentEventLoop(Callable {
            timeOuts.remove(id)
            function.call()
        }, delayMillis)
        return id
    }

    fun clearTimeout(id: Int) {
        // Unknown or already-fired ids are ignored, and cancel(false) leaves a running callback
        // uninterrupted.
        timeOuts.remove(id)?.cancel(false)
    }
}
