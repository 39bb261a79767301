/*
 * V8 adapter around a new AsContext. Its getters return ui, app, settings and cache as they are,
 * without wrapToJs.
 */
package com.prirero.android.appscripts.v8.context

import com.prirero.android.appscripts.core.context.AsContext
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

class V8AsContext : V8JsObjectAdapter<AsContext>() {
    override fun createAdaptee() = AsContext()

    fun getUi() = adaptee.ui

    fun getApp() = adaptee.app

    fun getSettings() = adaptee.settings

    fun getCache() = adaptee.cache
}
