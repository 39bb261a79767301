/*
 * Rhino host class around an AsAlertDialog built with no dialog data. Scripts call dismiss(),
 * which forwards to that dialog.
 */
package com.prirero.android.appscripts.rhino.context.ui

import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSFunction

class RhinoAsAlertDialog : AsScriptableObject<AsAlertDialog>() {
    override fun createAdaptee() = AsAlertDialog()

    override fun jsConstructor() {}

    @JSFunction
    fun dismiss() = adaptee.dismiss()
}
