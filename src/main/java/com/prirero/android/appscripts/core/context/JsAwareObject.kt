package com.prirero.android.appscripts.core.context

import android.support.annotation.VisibleForTesting
import android.util.Log

import com.google.common.base.Strings
import com.google.common.collect.ImmutableMap
import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.AsListenerFunction
import com.prirero.android.appscripts.core.AsPendingFunction
import com.prirero.android.appscripts.core.JsEngine

/**
 * Common methods of a javascript-aware object.
 */
open class JsAwareObject : JsThreadsAwareObject(), JsObjectSelfAdapter {

    /**
     * Each access asks JsEngine.getInstance() again. The engine is not kept in a field.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
    val jsEngine: JsEngine<Any, *>
        get() = JsEngine.getInstance()

    /**
     * @param e not null.
     * @return not null.
     */
    protected fun toErrorMap(e: Exception): ImmutableMap<String, String> {

        // ImmutableMap rejects null values, so an exception without a message gives an empty
        // "message". "stackTrace" holds the full stack trace as text.
        return ImmutableMap.of<String, String>("message", Strings.nullToEmpty(e.message), "stackTrace", Log
                .getStackTraceString(e))
    }

    protected fun toErrorMap(errorMsg: String): ImmutableMap<String, String> {
        return ImmutableMap.of<String, String>("message", errorMsg)
    }

    /**
     * @param objectFromJS maybe null, or undefined.
     * @return true, if the object from JS is null or undefined.
     */
    protected fun isNullOrUndefined(objectFromJS: Any?): Boolean {
        // JS undefined is a value that is not null, so it needs its own engine check.
        return objectFromJS == null || jsEngine.isUndefined(objectFromJS)
    }

    protected fun toPendingFunction(callBack: AsFunction): AsPendingFunction {
        return jsEngine.toPendingFunction(callBack)
    }

    /**
     * @param listener not null.
     * @return not null.
     */
    protected fun toListenerFunction(listener: AsFunction): AsListenerFunction {
        return jsEngine.toListenerFunction(listener)
    }
}
