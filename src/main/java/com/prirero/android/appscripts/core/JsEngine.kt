/*
 * Base for a script runtime, with a companion that holds one engine for the whole process and
 * picks it from a preference on first access. Subclasses supply the executor, the undefined value,
 * timeouts, argument wrapping and adapter creation. Adapters are built as newJsAdapter → newObject
 * → jsAdapterCreator → createJsAdapter, and newJsAdapter then sets the adaptee.
 * createNameBasedJsAdapter is a helper that subclasses can use to find an adapter class by name,
 * check its generic argument and instantiate it. The function wrappers are each given the
 * executor's current event loop service.
 */
package com.prirero.android.appscripts.core

import android.annotation.SuppressLint
import android.preference.PreferenceManager
import android.support.annotation.VisibleForTesting

import com.google.common.base.MoreObjects
import com.prirero.android.BuildConfig
import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.changetracker.AsChangesListenerFunction
import com.prirero.android.appscripts.core.context.JsObject
import com.prirero.android.appscripts.core.context.JsObjectSelfAdapter
import com.prirero.android.appscripts.core.utils.AsObjectFactory
import com.prirero.android.appscripts.rhino.RhinoJsEngine
import com.prirero.android.appscripts.rhino.TimeOutProvider
import com.prirero.android.appscripts.v8.V8JsEngine
import com.prirero.android.helpers.getClassGenericArgument

import timber.log.Timber

abstract class JsEngine<F, A> {
    companion object {
        /**
         * Null until the first getInstance call or until a test sets it.
         */
        private var _jsEngine: JsEngine<*, *>? = null

        /**
         * Picks the engine lazily on first use: "enableV8" (default BuildConfig.V8_ENABLED) true
         * selects V8, otherwise Rhino. The
         * choice is cached, so later preference changes have no effect unless setJsEngineForTests
         * replaces it.
         */
        private fun getOrSelectJsEngine(): JsEngine<*, *>? {
            if (_jsEngine == null) {
                val v8Enabled = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
                        .getBoolean("enableV8", BuildConfig.V8_ENABLED)
                _jsEngine = if (v8Enabled)
                    V8JsEngine
                else
                    RhinoJsEngine
                Timber.w("JS runtime is " + _jsEngine)
            }
            return _jsEngine
        }

        private val jsEngine: JsEngine<*, *>
            get() = getOrSelectJsEngine() ?: throw NullPointerException()

        @VisibleForTesting
        fun setJsEngineForTests(testJsEngine: JsEngine<*, *>) {
            // Replaces the cached engine, so getInstance returns testJsEngine from now on and the
            // preference is not read again.
            _jsEngine = testJsEngine
        }

        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun getInstance(): JsEngine<Any, *> {
            // Generics are erased, so this cast never fails at runtime, and a mismatched F only
            // shows up where a function value is used.
            return jsEngine as JsEngine<Any, *>
        }
    }

    /**
     * Used by createNameBasedJsAdapter to instantiate adapter classes that are resolved by name.
     */
    abstract val adapterInstanceFactory: AsObjectFactory<JsObjectAdapter<*>>

    /**
     * jsAdapterCreator starts as this value, and assigning it back restores the subclass's
     * createJsAdapter after a test has swapped the creator.
     */
    val defaultJsAdapterCreator: (asClass: Class<JsObjectSelfAdapter>) -> JsObjectAdapter<JsObjectSelfAdapter> =
            {
                createJsAdapter(it)
            }

    @set:VisibleForTesting
    var jsAdapterCreator: (asClass: Class<JsObjectSelfAdapter>) -> JsObjectAdapter<JsObjectSelfAdapter> = defaultJsAdapterCreator

    abstract val asExecutor: AsExecutor

    abstract val undefined: Any

    abstract val timeOutProvider: TimeOutProvider<F>

    fun reInitExecutor() {
        asExecutor.reInitInstance()
    }

    fun killExecutor() {
        asExecutor.killInstance()
    }

    abstract fun toAsFunction(jsFunct: F?): AsFunctionWithResources

    fun toPendingFunction(asFunction: AsFunction): AsPendingFunction {
        // Passes currentEventLoopExecutorService as read at the moment of this call;
        // toListenerFunction and toChangesListener do the same.
        return AsPendingFunction(asFunction, asExecutor.currentEventLoopExecutorService)
    }

    fun toListenerFunction(asFunction: AsFunction): AsListenerFunction {
        return AsListenerFunction(asFunction, asExecutor.currentEventLoopExecutorService)
    }

    fun toChangesListener(asFunction: AsFunction, name: String): AsChangesListenerFunction {
        return AsChangesListenerFunction(asFunction, name, asExecutor.currentEventLoopExecutorService)
    }

    abstract fun isUndefined(objToCheck: Any?): Boolean

    abstract fun wrapToJs(arg: Any?): Any?

    abstract fun wrapArgsToJs(vararg javaObjectsToWrap: Any?): A

    @Suppress("UNCHECKED_CAST")
    fun <J : JsObjectSelfAdapter> newObject(asClass: Class<J>): JsObjectAdapter<J> =
            jsAdapterCreator(asClass as Class<JsObjectSelfAdapter>) as JsObjectAdapter<J>

    /**
     * If asClassToAdapt is not set, then class will be taken from asObjectToAdapt parameter
     */
    @SuppressLint("VisibleForTests")
    @JvmOverloads
    fun <J : JsObjectSelfAdapter> newJsAdapter(asObjectToAdapt: J, asClassToAdapt: Class<J> = asObjectToAdapt.javaClass): JsObjectAdapter<J> {
        // The adaptee is set after creation, so the adapter wraps the caller's object, not one the
        // adapter might create itself.
        return newObject(asClassToAdapt).apply {
            adaptee = asObjectToAdapt
        }
    }

    protected abstract fun <J : JsObjectSelfAdapter> createJsAdapter(asClass: Class<J>): JsObjectAdapter<J>

    /**
     * Derives the adapter class from the logic class name, e.g. with ".rhino." and ".RhinoAs",
     * "com.prirero.android.appscripts.core.context.AsUi" becomes
     * "com.prirero.android.appscripts.rhino.context.RhinoAsUi". Every occurrence of either pattern is
     * replaced, and Class.forName throws if no such class exists.
     */
    protected fun <J : JsObjectSelfAdapter> createNameBasedJsAdapter(asClass: Class<J>, jsAdapterSubPackage: String, jsAdapterClassPrefix: String): JsObjectAdapter<J> {
        // canonicalName is null for anonymous and local classes, and assigning it to a non-null
        // String makes this line throw.
        val asLogicClassName: String = asClass.canonicalName
        val adapterClassName = asLogicClassName
                .replace(".core.", jsAdapterSubPackage)
                .replace(".As", jsAdapterClassPrefix)
        val adapterClass = Class.forName(adapterClassName)
        // The check runs before instantiation, so a wrong name mapping fails before any adapter
        // object exists.
        validateAdapterClass(adapterClass, asClass)
        @Suppress("UNCHECKED_CAST")
        return adapterInstanceFactory.newObject(adapterClass) as JsObjectAdapter<J>
    }

    protected open fun <J : JsObject> validateAdapterClass(adapterClass: Class<*>, asClass: Class<J>) {
        // The class named by getClassGenericArgument for adapterClass must equal asClass; for
        // example, RhinoAsUi must be declared over AsUi. The method is open, so subclasses may
        // relax or tighten this check.
        if (asClass != adapterClass.getClassGenericArgument()) {
            throw IllegalStateException("$adapterClass is not adapting $asClass, but ${adapterClass.getClassGenericArgument()}")
        }
    }

    override fun toString(): String {
        // Prints the simple class name with hashCode as id, for example in the "JS runtime is" log
        // line written when the engine is selected.
        return MoreObjects.toStringHelper(this)
                .add("id", hashCode())
                .toString()
    }
}
