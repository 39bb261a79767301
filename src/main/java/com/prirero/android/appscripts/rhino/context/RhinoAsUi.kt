/*
 * Exposes AsUi to Rhino scripts as a set of thin script entry points. Each entry point forwards to
 * the default implementations in AsUiCommonAdapter, which is typed here with Rhino's Function. The
 * adaptee also comes from that interface. Browser, URL, sharing, alert and navigation calls
 * therefore run the same shared code that the V8 wrapper uses.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.common.context.AsUiCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsNav
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import java.io.IOException
import java.lang.reflect.InvocationTargetException

class RhinoAsUi : AsScriptableObject<AsUi>(), AsUiCommonAdapter<Function> {

    override fun jsConstructor() {}

    /**
     * The interface name must be given because AsScriptableObject also declares createAdaptee, so
     * a plain super call would be ambiguous.
     */
    override fun createAdaptee(): AsUi = super<AsUiCommonAdapter>.createAdaptee()

    @JSFunction("presentSystemBrowser")
    override fun presentSystemBrowser(params: Any?) {
        super.presentSystemBrowser(params)
    }

    @JSFunction("dispatchURL")
    override fun dispatchURL(url: Any?) {
        super.dispatchURL(url)
    }

    @JSFunction("shareText")
    fun shareText(textToShare: String?, extra: NativeObject?) {
        super.shareText(textToShare, extra)
    }

    @JSFunction("shareBinary")
    @Throws(IOException::class)
    fun shareBinary(uriToShare: String?, extra: NativeObject?) {
        super.shareBinary(uriToShare, extra)
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(dialogData: NativeObject?): JsObjectAdapter<AsAlertDialog>? {
        return super.alert(dialogData)
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    override fun getNav(navId: String?): JsObjectAdapter<AsNav> {
        return super.getNav(navId)
    }

    @JSFunction
    override fun isNavDisplayed(navId: String?): Boolean {
        return super.isNavDisplayed(navId)
    }

    @JSFunction
    override fun isNavAdded(navId: String?): Boolean {
        return super.isNavAdded(navId)
    }

}
