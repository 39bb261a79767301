/*
 * Gives V8 scripts the app object. Getters forward AsApp's values, and methods that take callbacks
 * wrap the V8 function with V8JsEngine.toAsFunction before passing it on. Config objects are
 * converted to Java maps with V8ObjectUtils.toMap, and a null config is passed on as null.
 */
package com.prirero.android.appscripts.v8.context

import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.utils.V8ObjectUtils
import com.prirero.android.appscripts.core.context.AsApp
import com.prirero.android.appscripts.v8.V8JsEngine
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

@Suppress("UNCHECKED_CAST")
class V8AsApp : V8JsObjectAdapter<AsApp>() {
    override fun createAdaptee() = AsApp()

    fun getBuildDate() = adaptee.buildDate
    fun getTheme() = adaptee.theme
    fun getScheme() = adaptee.scheme
    fun getType() = adaptee.type
    fun getVersion() = adaptee.version
    fun isVisible() = adaptee.isVisible
    fun getLandingEvent() = adaptee.landingEvent
    fun getInvitations() = adaptee.invitations
    fun getCrypto() = adaptee.crypto

    /**
     * Unlike the other callback methods, activateEvent declares a non-null V8Function.
     * toAsFunction wraps whatever it is given.
     */
    fun activateEvent(actcode: String?, callBack: V8Function) = adaptee.activateEvent(actcode, V8JsEngine.toAsFunction(callBack))

    fun openLandingEvent(callBack: V8Function?) = adaptee.openLandingEvent(V8JsEngine.toAsFunction(callBack))

    fun lock(callBack: V8Function?) = adaptee.lock(V8JsEngine.toAsFunction(callBack))

    /**
     * toMap builds a Java map from the object's properties at call time, so changes the script
     * makes afterwards are not seen.
     */
    fun runRemoteAppScript(config: V8Object?, callBack: V8Function?) =
            adaptee.runRemoteAppScript(config?.let { V8ObjectUtils.toMap(it) as Map<String, Any> }, V8JsEngine.toAsFunction(callBack))

    fun runAppScriptInEvent(config: V8Object?, callBack: V8Function?) =
            adaptee.runAppScriptInEvent(config?.let { V8ObjectUtils.toMap(it) as Map<String, Any> }, V8JsEngine.toAsFunction(callBack))

    fun openApp(config: V8Object?, callBack: V8Function?) =
            adaptee.openApp(config?.let { V8ObjectUtils.toMap(it) as Map<String, Any> }, V8JsEngine.toAsFunction(callBack))
}
