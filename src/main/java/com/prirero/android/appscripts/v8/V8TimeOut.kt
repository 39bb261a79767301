/*
 * Uses TimeOutProvider's id map and scheduling for V8. install registers setTimeout and
 * clearTimeout as globals on the runtime it is given.
 */
package com.prirero.android.appscripts.v8

import com.eclipsesource.v8.JavaCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Function
import com.prirero.android.appscripts.rhino.TimeOutProvider

/** setTimeout(fn, delay) and clearTimeout(id) as globals of a V8 runtime. */
object V8TimeOut : TimeOutProvider<V8Function>() {
    override val jsEngine get() = V8JsEngine

    fun install(v8: V8) {
        // When the second argument is absent the delay is 0. Otherwise it is read as an int and
        // then widened to long.
        v8.registerJavaMethod(JavaCallback { _, args ->
            setTimeout(args.get(0) as V8Function, if (args.length() > 1) args.getInteger(1).toLong() else 0)
        }, "setTimeout")
        v8.registerJavaMethod(JavaCallback { _, args ->
            clearTimeout(args.getInteger(0))
            null
        }, "clearTimeout")
    }
}
