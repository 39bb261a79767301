/*
 * Exposes an AsUi to scripts by forwarding every call unchanged to the adaptee and returning its
 * result. createAdaptee supplies a new AsUi when the adapter builds its own. The nav queries,
 * presentSystemBrowser and dispatchURL carry @JSFunction, while shareText, shareBinary and alert
 * do not.
 */
package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsNav
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog

import org.mozilla.javascript.annotations.JSFunction

interface AsUiCommonAdapter<F> : JsObjectCommonAdapter<AsUi, F> {

    override fun createAdaptee() = AsUi()


    @JSFunction
    fun getNav(navId: String?): JsObjectAdapter<AsNav> {
        return adaptee.getNav(navId)
    }

    @JSFunction
    fun isNavAdded(navId: String?): Boolean {
        return adaptee.isNavAdded(navId)
    }

    @JSFunction
    fun isNavDisplayed(navId: String?): Boolean {
        return adaptee.isNavDisplayed(navId)
    }

    /**
     * The extra map goes through to AsUi as given, including null.
     */
    fun shareText(textToShare: String?, extra: Map<*, *>?) {
        adaptee.shareText(textToShare, extra)
    }

    fun shareBinary(uriToShare: String?, extra: Map<*, *>?) {
        adaptee.shareBinary(uriToShare, extra)
    }

    @JSFunction
    fun presentSystemBrowser(params: Any?) {
        adaptee.presentSystemBrowser(params)
    }

    fun alert(dialogData: Map<*, *>?): JsObjectAdapter<AsAlertDialog>? {
        return adaptee.alert(dialogData)
    }

    @JSFunction
    fun dispatchURL(obj: Any?) {
        adaptee.dispatchURL(obj)
    }
}
