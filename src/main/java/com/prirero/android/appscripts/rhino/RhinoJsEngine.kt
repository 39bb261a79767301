package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.AsExecutor
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.ContextFactory
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.TopLevel
import org.mozilla.javascript.Undefined
import org.mozilla.javascript.WrapFactory
import org.mozilla.javascript.Wrapper

/**
 * Rhino, interpreted (optimization level -1, as on Android). Java maps and lists reach scripts as
 * JS objects and arrays, Java strings and numbers as JS ones.
 */
object RhinoJsEngine : JsEngine<Function, Array<Any?>>() {

    private val wrapFactory = object : WrapFactory() {
        init {
            isJavaPrimitiveWrap = false
        }

        override fun wrap(cx: Context?, scope: Scriptable?, obj: Any?, staticType: Class<*>?): Any? =
                if (obj !is Scriptable && (obj is Map<*, *> || obj is List<*>)) wrapToJs(obj) else super.wrap(cx, scope, obj, staticType)
    }

    private val contextFactory = object : ContextFactory() {
        override fun onContextCreated(cx: Context) {
            super.onContextCreated(cx)
            cx.optimizationLevel = -1
            cx.languageVersion = Context.VERSION_ES6
            cx.wrapFactory = wrapFactory
        }
    }

    /** Adapters are host classes of the calling loop's scope, defined there on first use. */
    override val adapterInstanceFactory = object : AsObjectFactory<JsObjectAdapter<*>> {
        @Suppress("UNCHECKED_CAST")
        override fun newObject(clazz: Class<*>): JsObjectAdapter<*> = inContext { cx ->
            val scope = RhinoAsExecutor.currentScope()!!
            if (!ScriptableObject.hasProperty(scope, clazz.simpleName)) {
                ScriptableObject.defineClass(scope, clazz as Class<out Scriptable>)
            }
            cx.newObject(scope, clazz.simpleName) as JsObjectAdapter<*>
        }
    }

    override val asExecutor: AsExecutor
        get() = RhinoAsExecutor.instance()

    override val undefined: Any = Undefined.instance

    override val timeOutProvider = object : TimeOutProvider<Function>() {
        override val jsEngine get() = RhinoJsEngine
    }

    override fun toAsFunction(jsFunct: Function?) = RhinoAsFunction(jsFunct)

    override fun isUndefined(objToCheck: Any?) = Undefined.isUndefined(objToCheck)

    /** Needs an entered context; objects get the calling loop's prototypes. */
    override fun wrapToJs(arg: Any?): Any? {
        val scope = RhinoAsExecutor.currentScope()
        return when (arg) {
            is Scriptable -> arg
            is Map<*, *> -> NativeObject().also { obj ->
                scope?.let { ScriptRuntime.setObjectProtoAndParent(obj, it) }
                arg.forEach { (key, value) -> obj.put(key.toString(), obj, wrapToJs(value)) }
            }
            is List<*> -> NativeArray(arg.map(::wrapToJs).toTypedArray()).also { array ->
                scope?.let { ScriptRuntime.setBuiltinProtoAndParent(array, it, TopLevel.Builtins.Array) }
            }
            else -> Context.javaToJS(arg, scope)
        }
    }

    override fun wrapArgsToJs(vararg javaObjectsToWrap: Any?): Array<Any?> = inContext { javaObjectsToWrap.map(::wrapToJs).toTypedArray() }

    override fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J> =
            createNameBasedJsAdapter(asClass, ".rhino.", ".RhinoAs")

    /** A script value as Java sees it: undefined is null, strings are Strings, Java objects unwrapped. */
    fun toJava(value: Any?): Any? = when (value) {
        Undefined.instance -> null
        is CharSequence -> value.toString()
        is Wrapper -> value.unwrap()
        else -> value
    }

    /** A JS function running body with its arguments. */
    fun function(body: (Array<out Any?>) -> Any?): BaseFunction = object : BaseFunction() {
        override fun call(cx: Context?, scope: Scriptable?, thisObj: Scriptable?, args: Array<out Any?>): Any? = body(args) ?: Undefined.instance
    }

    /** Runs action with a Rhino context entered on this thread (the loops keep theirs entered). */
    @Suppress("UNCHECKED_CAST")
    fun <T> inContext(action: (Context) -> T): T = contextFactory.call { action(it) } as T

    fun enterContext(): Context = contextFactory.enterContext()
}
