/*
 * V8 adapter around a new AsNav. getId returns its navId to scripts.
 */
package com.prirero.android.appscripts.v8.context

import com.prirero.android.appscripts.core.context.AsNav
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

class V8AsNav : V8JsObjectAdapter<AsNav>() {
    override fun createAdaptee() = AsNav()

    fun getId() = adaptee.navId
}
