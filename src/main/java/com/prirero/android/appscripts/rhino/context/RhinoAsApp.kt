/*
 * Exposes an AsApp to Rhino scripts, where getters read properties from the adaptee and functions
 * forward calls to it. The adaptee comes from createAdaptee, and every member reads or calls
 * through it. Script callbacks are converted with toAsFunction before the adaptee receives them.
 * NativeObject configs are passed on as maps. The invitations and crypto getters cast the
 * adaptee's objects to their Rhino wrapper types, so scripts receive objects they can use
 * directly.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.annotations.JSFunction
import org.mozilla.javascript.annotations.JSGetter
import java.lang.reflect.InvocationTargetException

class RhinoAsApp : AsScriptableObject<AsApp>() {

    /**
     * Each wrapper builds its own AsApp, so two RhinoAsApp instances do not share adaptee state.
     */
    override fun createAdaptee(): AsApp = AsApp()

    /**
     * The body is empty, so constructing the object from a script adds no state beyond the
     * adaptee.
     */
    override fun jsConstructor() {}

    @JSGetter
    fun getBuildDate(): String? {
        return  adaptee.buildDate
    }

    @JSGetter
    fun getTheme(): String? {
        return  adaptee.theme
    }

    @JSGetter
    fun getScheme(): String? {
        return  adaptee.scheme
    }

    @JSGetter
    fun getType(): String? {
        return  adaptee.type
    }

    @JSGetter
    fun getVersion(): String? {
        return  adaptee.version
    }

    @JSGetter
    fun isVisible(): Boolean {
        return adaptee.isVisible
    }

    @JSGetter
    fun getLandingEvent(): String? {
        return adaptee.landingEvent
    }

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getInvitations(): RhinoAsAppInvitations {
        // The cast holds only while the adaptee supplies a RhinoAsAppInvitations, so a
        // Rhino-facing object reaches the script.
        return adaptee.invitations as RhinoAsAppInvitations
    }

    @JSGetter
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun getCrypto(): RhinoAsCrypto {
        return adaptee.crypto as RhinoAsCrypto
    }

    @JSFunction
    fun activateEvent(actcode: String?, notImplementedCallBack: Function) {
        // toAsFunction wraps the Rhino Function so the adaptee can invoke it without depending on
        // Rhino types.
        adaptee.activateEvent(actcode, this.toAsFunction(notImplementedCallBack))
    }

    @JSFunction
    fun openLandingEvent(callBackFunction: Function?) {
        adaptee.openLandingEvent(this.toAsFunction(callBackFunction))
    }

    @JSFunction
    fun lock(callbackFunction: Function?) {
        adaptee.lock(this.toAsFunction(callbackFunction))
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runRemoteAppScript(config: NativeObject?, callBackFunction: Function?) {
        // Rhino's NativeObject implements Map, so the cast hands over the same object rather than
        // a copy.
        adaptee.runRemoteAppScript(config as Map<String, Any>?, this.toAsFunction(callBackFunction))
    }

    @JSFunction
    @Throws(IllegalAccessException::class, InstantiationException::class, InvocationTargetException::class)
    fun runAppScriptInEvent(config: NativeObject?, callBackFunction: Function?) {
        adaptee.runAppScriptInEvent(config as Map<String, Any>?, this.toAsFunction(callBackFunction))
    }

    @JSFunction
    fun openApp(config: NativeObject?, callbackFunction: Function?) {
        adaptee.openApp(config as Map<String, Any>?, this.toAsFunction(callbackFunction))
    }

    companion object {
        @JvmField
        val serialVersionUID = 8240135773079472051L
    }
}
