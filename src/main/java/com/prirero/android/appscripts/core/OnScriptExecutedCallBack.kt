package com.prirero.android.appscripts.core

import com.prirero.android.utils.PrireRoLog

/** The end of a script run; called on the script's event loop, not the main thread. */
interface OnScriptExecutedCallBack {
    fun onSuccessResult(resultObj: Any?)

    fun onErrorResult(error: Throwable)
}

/** For runs whose result nobody waits for: the result is only logged. */
class EmptyOnScriptExecutedCallback(private val jsPath: String?) : OnScriptExecutedCallBack {
    override fun onSuccessResult(resultObj: Any?) = PrireRoLog.d("AppScript", "$jsPath done: $resultObj")

    override fun onErrorResult(error: Throwable) = PrireRoLog.w("AppScript", "$jsPath failed", error)
}

/**
 * The Java side of a script's done: node style done(err, result). An err that is neither null nor
 * undefined fails the run.
 */
class JsDoneToJavaCallBack(private val callBack: OnScriptExecutedCallBack, private val jsEngine: JsEngine<*, *>) {
    fun onDone(vararg args: Any?) {
        val err = args.getOrNull(0)
        if (err != null && !jsEngine.isUndefined(err)) {
            callBack.onErrorResult(err as? Throwable ?: RuntimeException(((err as? Map<*, *>)?.get("message") ?: err).toString()))
        } else {
            callBack.onSuccessResult(args.getOrNull(1))
        }
    }

    fun handleErrorResult(error: Throwable) = callBack.onErrorResult(error)
}
