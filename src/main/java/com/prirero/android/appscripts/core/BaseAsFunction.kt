/*
 * Bridges Java-side calls into script functions: call packs all parameters into the engine's
 * single argument form A via jsEngine, then passes that to callInner, which each implementation
 * supplies.
 */
package com.prirero.android.appscripts.core

import java8.lang.FunctionalInterface

@FunctionalInterface
interface BaseAsFunction<out A : Any?> : AsFunctionWithResources {
    val jsEngine: JsEngine<*, @UnsafeVariance A>

    public fun wrapToJs(vararg javaObjectsToWrap: Any?): @UnsafeVariance A {
        return jsEngine.wrapArgsToJs(*javaObjectsToWrap)
    }

    override fun call(vararg params: Any?): Any? {
        return callInner(wrapToJs(*params))
    }

    fun callInner(params: @UnsafeVariance A): Any?
}
