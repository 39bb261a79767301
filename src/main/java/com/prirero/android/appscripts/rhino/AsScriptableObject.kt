package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.JsObjectAdapter
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

/**
 * A Rhino host object (ScriptableObject.defineClass) adapting J: members marked @JSFunction or
 * @JSGetter are what scripts see; jsConstructor is its JS constructor.
 */
abstract class AsScriptableObject<J> : ScriptableObject(), JsObjectAdapter<J> {

    abstract fun createAdaptee(): J

    abstract fun jsConstructor()

    override var adaptee: J = createAdaptee()

    override fun getClassName(): String = javaClass.simpleName

    fun toAsFunction(function: Function?): AsFunction = RhinoJsEngine.toAsFunction(function)
}
