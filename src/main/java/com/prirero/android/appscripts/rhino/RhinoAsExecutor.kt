/*
 * Runs app scripts with Rhino on the base executor's event-loop threads. initializeJsEngine has to
 * run on every loop first, because runScriptInner and require read the scope and module map it
 * stores in ThreadLocals. shutdownJsEngine drops those and leaves each loop's context. The
 * companion holds the shared instance, which reInitInstance and killInstance replace under the
 * companion's lock.
 */
package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.BaseAsExecutor
import com.prirero.android.appscripts.core.JsDoneToJavaCallBack
import com.prirero.android.appscripts.core.JsEngine
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack
import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.helpers.CollectionHelper
import com.prirero.android.reporting.reporter.SentryAppScriptsReporter
import com.prirero.android.utils.PrireRoLog
import com.prirero.android.utils.concurrent.VoidCallable
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import java.util.concurrent.Callable
import java.util.concurrent.Future
import java.util.concurrent.ScheduledFuture

/**
 * Each loop thread keeps a Rhino context entered and its own scope with console, setTimeout,
 * clearTimeout and require. require(path) runs the app script at path as a module
 * (module.exports, exports) once per loop, until cleanJsScriptsCache.
 */
open class RhinoAsExecutor protected constructor() : BaseAsExecutor() {

    override fun getJsEngine(): JsEngine<*, *> = RhinoJsEngine

    /**
     * The callable runs on every loop thread, so each thread gets its own context, scope and
     * module cache. The context stays entered, so later tasks on that loop can find it with
     * Context.getCurrentContext.
     */
    override fun initializeJsEngine() = executeOnEachEventLoop("initialize", VoidCallable {
        val cx = RhinoJsEngine.enterContext()
        val scope = cx.initStandardObjects()
        val timeOuts = RhinoJsEngine.timeOutProvider
        ScriptableObject.putProperty(scope, "console", Context.javaToJS(AsConsole(), scope))
        ScriptableObject.putProperty(scope, "setTimeout", RhinoJsEngine.function {
            // When the second argument is missing the delay is 0. Context.toNumber accepts any JS
            // value, so "250" becomes 250.0 and then 250 ms.
            timeOuts.setTimeout(it[0] as Function, Context.toNumber(it.getOrNull(1) ?: 0).toLong())
        })
        ScriptableObject.putProperty(scope, "clearTimeout", RhinoJsEngine.function { timeOuts.clearTimeout(Context.toNumber(it[0]).toInt()) })
        ScriptableObject.putProperty(scope, "require", RhinoJsEngine.function { require(Context.toString(it[0])) })
        scopes.set(scope)
        modules.set(HashMap())
    })

    /**
     * Exports are cached per loop thread, so a second require of the same path returns the same
     * object without running the source again. If the module throws, nothing is stored and the
     * next require runs it again.
     */
    private fun require(path: String): Any? = modules.get().getOrPut(path) {
        val cx = Context.getCurrentContext()
        val scope = scopes.get()
        // module starts as { exports: {} } and the source becomes the body of function(module,
        // exports). Exports are read back after the call, so a module that assigns module.exports
        // = x returns x.
        val module = cx.newObject(scope).apply { put("exports", this, cx.newObject(scope)) }
        cx.compileFunction(scope, "function(module, exports) {\n" + getAppScripts().getJsSourceForRequire(path) + "\n}", path, 0, null)
                .call(cx, scope, scope, arrayOf(module, module.get("exports", module)))
        module.get("exports", module)
    }

    override fun cleanJsScriptsCache() = executeOnEachEventLoop("clean modules", VoidCallable { modules.get()?.clear() })

    override fun shutdownJsEngine() {
        super.shutdownJsEngine()
        // Context.exit has to run on the thread that entered the context, so it runs on each loop
        // thread and not on the calling thread.
        executeOnEachEventLoopSync("exit contexts", VoidCallable {
            scopes.remove()
            Context.exit()
        })
    }

    override fun runScriptInner(scriptSource: String?, params: Map<String, Any>?, jsSourceName: String?, callback: JsDoneToJavaCallBack) {
        executeOnEventLoop(VoidCallable {
            try {
                val cx = Context.getCurrentContext()
                val scope = scopes.get()
                val done = RhinoJsEngine.function { callback.onDone(*it.map(RhinoJsEngine::toJava).toTypedArray()) }
                val context = RhinoJsEngine.newObject(AsContext::class.java)
                // The source becomes a function of three arguments: the context object, params as
                // a JS object (null becomes an empty map), and done. done converts its arguments
                // to Java before calling callback.onDone.
                cx.compileFunction(scope, scriptSource, jsSourceName, 1, null)
                        .call(cx, scope, scope, arrayOf(context, RhinoJsEngine.wrapToJs(CollectionHelper.nullToEmpty(params)), done))
            } catch (e: Exception) {
                // A failure inside the error callback is only logged, so the original exception is
                // still rethrown, wrapped with the source name and params.
                try {
                    callback.handleErrorResult(e)
                } catch (e1: Throwable) {
                    PrireRoLog.w(TAG, "Unable to handle AS errors", e1)
                }
                throw SentryAppScriptsReporter.TopLevelAppScriptCallException("As failed", e, jsSourceName, params)
            }
        })
    }

    /**
     * The old executor is shut down before the new one is stored, under the same lock that
     * instance() takes.
     */
    override fun reInitInstance() = synchronized(RhinoAsExecutor) {
        instance?.shutdown()
        instance = RhinoAsExecutor()
    }

    /** From then on getInstance gives an executor that runs nothing. */
    override fun killInstance() = synchronized(RhinoAsExecutor) {
        instance?.shutdown()
        instance = NullStateAsExecutor()
    }

    /**
     * Every entry point does nothing. The scheduling methods return the shared null future, so
     * callers such as TimeOutProvider still get a Future they can store and cancel.
     */
    class NullStateAsExecutor : RhinoAsExecutor() {
        override fun initialize() {}

        override fun shutdown() {}

        override fun runScript(scriptSource: String?, params: Map<String, Any>?, jsSourceName: String?, callback: OnScriptExecutedCallBack?) {}

        override fun executeAppScriptsWorker(callable: VoidCallable?) {}

        override fun <V> executeOnEventLoop(callable: Callable<V>?): Future<V> = BaseAsExecutor.NullStateScheduledFuture.instance as Future<V>

        override fun <V> scheduleOnCurrentEventLoop(callable: Callable<V>?, delayMillis: Long): ScheduledFuture<V> =
                BaseAsExecutor.NullStateScheduledFuture.instance as ScheduledFuture<V>
    }

    companion object {
        private const val TAG = "RhinoAsExecutor"
        private val scopes = ThreadLocal<Scriptable>()
        private val modules = ThreadLocal<MutableMap<String, Any?>>()
        private var instance: RhinoAsExecutor? = null

        fun instance(): RhinoAsExecutor = synchronized(this) { instance ?: RhinoAsExecutor().also { instance = it } }

        /** The scope of the loop thread calling, null on other threads. */
        fun currentScope(): Scriptable? = scopes.get()
    }
}
