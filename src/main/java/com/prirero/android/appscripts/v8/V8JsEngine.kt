package com.prirero.android.appscripts.v8

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Value
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.prirero.android.appscripts.core.AsExecutor
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.utils.AsObjectFactory

/**
 * J2V8, one runtime per loop thread (V8AsExecutor). Adapters are plain objects that v8-adapter
 * injects. Needs J2V8's native library, which only Android builds ship.
 */
object V8JsEngine : JsEngine<V8Function, V8Array>() {

    override val adapterInstanceFactory = object : AsObjectFactory<JsObjectAdapter<*>> {
        override fun newObject(clazz: Class<*>) = clazz.newInstance() as JsObjectAdapter<*>
    }

    override val asExecutor: AsExecutor
        get() = V8AsExecutor.getInstance()

    override val undefined: Any
        get() = V8.getUndefined()

    override val timeOutProvider get() = V8TimeOut

    override fun toAsFunction(jsFunct: V8Function?) = V8AsFunction(jsFunct, V8AsExecutor.getInstance().v8)

    override fun isUndefined(objToCheck: Any?) = objToCheck is V8Value && objToCheck.isUndefined

    /** Java maps and lists become JS objects and arrays of the calling loop's runtime. */
    @Suppress("UNCHECKED_CAST")
    override fun wrapToJs(arg: Any?): Any? = when (arg) {
        is Map<*, *> -> V8ObjectUtils.toV8Object(V8AsExecutor.getInstance().v8, arg as Map<String, *>)
        is List<*> -> V8ObjectUtils.toV8Array(V8AsExecutor.getInstance().v8, arg)
        else -> arg
    }

    override fun wrapArgsToJs(vararg javaObjectsToWrap: Any?): V8Array =
            V8Array(V8AsExecutor.getInstance().v8).apply { javaObjectsToWrap.forEach { push(wrapToJs(it)) } }

    override fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J> =
            createNameBasedJsAdapter(asClass, ".v8.", ".V8As")

    /** The JS arguments as a Java list. */
    fun toJavaFromJs(v8Array: V8Array): Any? = V8ObjectUtils.toList(v8Array)
}
