/*
 * Exposes AsUi to V8 scripts through V8JsObjectAdapter, with shared behaviour coming from the
 * default methods of AsUiCommonAdapter typed with V8Function. The navigation, browser and URL
 * calls forward their arguments unchanged. alert first turns the V8 dialog object into a Java map.
 * It then copies each button's action value across from the V8 side and releases the V8 handles
 * before passing the map on.
 */
package com.prirero.android.appscripts.v8.context

import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.prirero.android.appscripts.common.context.AsUiCommonAdapter
import com.prirero.android.appscripts.core.JsObjectAdapter
import com.prirero.android.appscripts.core.context.AsNav
import com.prirero.android.appscripts.core.context.AsUi
import com.prirero.android.appscripts.core.context.ui.AsAlertDialog
import com.prirero.android.appscripts.v8.V8JsObjectAdapter
import org.mozilla.javascript.annotations.JSFunction
import java.lang.reflect.InvocationTargetException

class V8AsUi : V8JsObjectAdapter<AsUi>(), AsUiCommonAdapter<V8Function> {
    override fun createAdaptee(): AsUi = super<AsUiCommonAdapter>.createAdaptee()

    @JSFunction("presentSystemBrowser")
    override fun presentSystemBrowser(params: Any?) {
        super.presentSystemBrowser(params)
    }

    @JSFunction("dispatchURL")
    override fun dispatchURL(url: Any?) {
        super.dispatchURL(url)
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

    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun alert(v8dialogData: V8Object): JsObjectAdapter<AsAlertDialog>? {
        val dialogData = V8ObjectUtils.toMap(v8dialogData)

        // copy each button's action from the V8 object into the converted map
        val buttonsArray = v8dialogData.getArray("buttons")
        // Index x in this list is assumed to be the same button as index x in buttonsArray.
        val buttons = dialogData["buttons"] as List<*>
        // For a length of 2 this visits x = 0 and 1, and for zero buttons the range is empty and
        // nothing is copied.
        for (x in 0..buttonsArray.length() - 1) {
            val buttonData = buttonsArray.getObject(x)
            val button = buttons[x] as MutableMap<Any?, Any?>
            // The value read from V8 is not released here, so the action stays usable when the
            // dialog later triggers it.
            button["action"] = buttonData.get("action")
            buttonData?.release()
        }
        buttonsArray.release()
        // Both handles are released before super.alert runs, and that call sees only the plain
        // map.
        v8dialogData.release()

        return super.alert(dialogData)
    }
}
