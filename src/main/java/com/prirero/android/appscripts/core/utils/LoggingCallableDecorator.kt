package com.prirero.android.appscripts.core.utils

import com.prirero.android.utils.PrireRoLog
import java.util.concurrent.Callable

/** Runs a task of the script threads and logs its failure, which its Future keeps otherwise. */
open class LoggingCallableDecorator<R>(private val callable: Callable<R>) : Callable<R> {
    protected open val tag: String
        get() = "AsExecutor"

    override fun call(): R = try {
        callable.call()
    } catch (e: Throwable) {
        PrireRoLog.e(tag, "App script task failed on " + Thread.currentThread().name, e)
        throw e
    }
}
