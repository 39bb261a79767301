/*
 * Rhino host class around a new AsContext. ui and app are cast to their Rhino adapters. settings
 * and cache go through wrapToJs, so their maps and lists reach scripts as JS objects and arrays.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.rhino.AsScriptableObject
import com.prirero.android.appscripts.rhino.RhinoJsEngine
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsContext : AsScriptableObject<AsContext>() {
    override fun createAdaptee() = AsContext()

    override fun jsConstructor() {}

    @JSGetter
    fun getUi() = adaptee.ui as RhinoAsUi

    @JSGetter
    fun getApp() = adaptee.app as RhinoAsApp

    @JSGetter
    fun getSettings() = RhinoJsEngine.wrapToJs(adaptee.settings)

    @JSGetter
    fun getCache() = RhinoJsEngine.wrapToJs(adaptee.cache)
}
