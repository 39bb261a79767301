package com.prirero.android.appscripts.rhino

import com.prirero.android.appscripts.core.BaseAsFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.ScriptableObject

/** A Rhino function called from Java, in its own top-level scope; a null function does nothing. */
class RhinoAsFunction(private val function: Function?) : BaseAsFunction<Array<Any?>> {
    override val jsEngine get() = RhinoJsEngine

    override fun call(vararg params: Any?): Any? = RhinoJsEngine.inContext { super.call(*params) }

    override fun callInner(params: Array<Any?>): Any? = function?.let {
        val scope = ScriptableObject.getTopLevelScope(it)
        RhinoJsEngine.toJava(it.call(Context.getCurrentContext(), scope, scope, params))
    }

    override fun freeResources() {}
}
