/*
 * V8 adapter that holds a new AsAppInvitations and adds no script methods of its own.
 */
package com.prirero.android.appscripts.v8.context

import com.prirero.android.appscripts.core.context.AsAppInvitations
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

class V8AsAppInvitations : V8JsObjectAdapter<AsAppInvitations>() {
    override fun createAdaptee() = AsAppInvitations()
}
