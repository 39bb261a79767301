package com.prirero.android.appscripts.v8

import com.prirero.android.appscripts.core.JsObjectAdapter

/** A V8 adapter: v8-adapter exposes its public methods to scripts. */
abstract class V8JsObjectAdapter<J> : JsObjectAdapter<J> {
    abstract fun createAdaptee(): J

    override var adaptee: J = createAdaptee()
}
