/*
 * Rhino host class that holds a new AsCrypto and has an empty JS constructor.
 */
package com.prirero.android.appscripts.rhino.context

import com.prirero.android.appscripts.core.context.AsCrypto
import com.prirero.android.appscripts.rhino.AsScriptableObject

class RhinoAsCrypto : AsScriptableObject<AsCrypto>() {
    override fun createAdaptee() = AsCrypto()

    override fun jsConstructor() {}
}
