/*
 * Builds an Android alert dialog from a script's map holding a title, a message and up to three
 * buttons. show waits until an activity is visible, then creates an AlertFragment and links it
 * back to this object, and this object's build supplies the dialog. dismiss closes the dialog on
 * the UI thread. Button actions become pending functions when this object is constructed, before
 * any dialog exists.
 */
package com.prirero.android.appscripts.core.context.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.prirero.android.appscripts.core.context.JsAwareObject

/** A dialog a script shows with ui.alert; a button calls its action on the script's thread. */
class AsAlertDialog(private val dialogData: Map<*, *>? = null) : JsAwareObject() {

    /**
     * Only the first three entries are kept because an AlertDialog has three button slots. An
     * entry that isn't a map fails the cast here, during construction. A button without an action
     * gets null and does nothing when pressed.
     */
    private val buttons = (dialogData?.get("buttons") as? List<*>).orEmpty().take(3).map {
        val button = it as Map<*, *>
        button["title"]?.toString() to button["action"]?.let { action -> toPendingFunction(jsEngine.toAsFunction(action)) }
    }

    private var fragment: AlertFragment? = null

    internal fun show() = whenActivityVisible { fm -> fragment = AlertFragment().also { it.owner = this; it.show(fm, TAG) } }

    fun dismiss() = runOnUiThread { fragment?.dismissAllowingStateLoss() }

    private fun build(fragment: AlertFragment): Dialog {
        val builder = AlertDialog.Builder(fragment.activity)
                .setTitle(dialogData?.get("title")?.toString())
                .setMessage(dialogData?.get("message")?.toString())
        buttons.forEachIndexed { i, (title, action) ->
            val listener = DialogInterface.OnClickListener { _, _ -> action?.call() }
            // List order picks the slot: index 0 is positive, 1 is negative and 2 is neutral.
            when (i) {
                0 -> builder.setPositiveButton(title, listener)
                1 -> builder.setNegativeButton(title, listener)
                else -> builder.setNeutralButton(title, listener)
            }
        }
        return builder.create()
    }

    /** Recreated without its owner (after a configuration change), it closes. */
    class AlertFragment : DialogFragment() {
        internal var owner: AsAlertDialog? = null

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
                owner?.build(this) ?: super.onCreateDialog(savedInstanceState).also { dismissAllowingStateLoss() }
    }

    companion object {
        private const val TAG = "as_alert_dialog"
    }
}
