/*
 * V8 adapter that holds a new AsCrypto and adds no methods of its own.
 */
package com.prirero.android.appscripts.v8.context

import com.prirero.android.appscripts.core.context.AsCrypto
import com.prirero.android.appscripts.v8.V8JsObjectAdapter

class V8AsCrypto : V8JsObjectAdapter<AsCrypto>() {
    override fun createAdaptee() = AsCrypto()
}
