/*
 * Rhino host class around a new AsNav. Scripts read its navId through the getter-defined id
 * property.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsNav
import com.prirero.android.appscripts.rhino.AsScriptableObject
import org.mozilla.javascript.annotations.JSGetter

class RhinoAsNav : AsScriptableObject<AsNav>() {
    override fun createAdaptee() = AsNav()

    override fun jsConstructor() {}

    @JSGetter
    fun getId() = adaptee.navId
}
