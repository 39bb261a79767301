package com.prirero.android.appscripts.core.context

import android.content.Intent
import android.net.Uri
import com.prirero.android.PrireRoApplication
import com.prirero.android.api.PrireRoUri
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import java.net.URLConnection

/** The ui API: navs on screen (by their tag, the nav id), sharing, the browser, dialogs, app URLs. */
class AsUi : JsAwareObject() {

    fun getNav(navId: String?): JsObjectAdapter<AsNav> = jsEngine.newJsAdapter(AsNav(navId))

    fun isNavAdded(navId: String?): Boolean = askVisibleActivity { it.findFragmentByTag(navId) != null } == true

    fun isNavDisplayed(navId: String?): Boolean = askVisibleActivity { it.findFragmentByTag(navId)?.isVisible } == true

    /** Each entry of extra becomes an extra of the share intent. */
    fun shareText(textToShare: String?, extra: Map<*, *>?) =
            share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, textToShare), extra)

    fun shareBinary(uriToShare: String?, extra: Map<*, *>?) =
            share(Intent(Intent.ACTION_SEND).setType(URLConnection.guessContentTypeFromName(uriToShare) ?: "*/*")
                    .putExtra(Intent.EXTRA_STREAM, Uri.parse(uriToShare)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), extra)

    private fun share(intent: Intent, extra: Map<*, *>?) {
        extra?.forEach { (key, value) -> intent.putExtra(key.toString(), value?.toString()) }
        start(Intent.createChooser(intent, null))
    }

    /** params is the URL, or an object with "url". */
    fun presentSystemBrowser(params: Any?) = start(Intent(Intent.ACTION_VIEW, Uri.parse(urlOf(params))))

    /** {title, message, buttons: [{title, action}]}: up to three buttons; a button runs its action. */
    fun alert(dialogData: Map<*, *>?): JsObjectAdapter<AsAlertDialog>? = jsEngine.newJsAdapter(AsAlertDialog(dialogData).apply { show() })

    /** Runs an app URL (prirero://...) as the app does for links. */
    fun dispatchURL(obj: Any?) = runOnUiThread { PrireRoUri.parse(urlOf(obj)).function?.execute(null) }

    private fun urlOf(obj: Any?) = ((obj as? Map<*, *>)?.get("url") ?: obj).toString()

    private fun start(intent: Intent) =
            runOnUiThread { PrireRoApplication.getInstance().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
