/*
 * Rhino host class that holds a new AsAppInvitations. Its JS constructor takes no arguments and
 * does nothing.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsAppInvitations
import com.prirero.android.appscripts.rhino.AsScriptableObject

class RhinoAsAppInvitations : AsScriptableObject<AsAppInvitations>() {
    override fun createAdaptee() = AsAppInvitations()

    override fun jsConstructor() {}
}
