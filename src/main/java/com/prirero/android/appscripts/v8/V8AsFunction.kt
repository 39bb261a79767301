package com.prirero.android.appscripts.v8

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.core.BaseAsFunction

/**
 * initialV8Runtime is the receiver the function is called with. The runtime itself is never
 * released here.
 */
class V8AsFunction(
        private val functionToCall: V8Function?,
        private val initialV8Runtime: V8) : BaseAsFunction<V8Array> {

    override val jsEngine: V8JsEngine
        get() = V8JsEngine

    /**
     * Both handles are released before returning or throwing, so each instance serves one call.
     * The returned value is not released.
     */
    override fun callInner(params: V8Array): Any? {
        // the function is called with the runtime it was created in and released afterwards, also
        // when the call throws
        try {
            return functionToCall?.call(this.initialV8Runtime, params)
        } finally {
            functionToCall?.release()
            params.release()
        }
    }

    override fun freeResources() {
        functionToCall?.release()
    }
}
