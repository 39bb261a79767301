/*
 * V8 adapter around an AsAlertDialog built with no dialog data. dismiss forwards to that dialog.
 */
package com.prirero.android.appscripts.v8.context.ui

import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

class V8AsAlertDialog : V8JsObjectAdapter<AsAlertDialog>() {
    override fun createAdaptee() = AsAlertDialog()

    fun dismiss() = adaptee.dismiss()
}
