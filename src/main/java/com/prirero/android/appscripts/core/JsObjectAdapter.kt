package com.prirero.android.appscripts.core

/** The engine-side object a script sees; it forwards to its adaptee, the engine-neutral logic. */
interface JsObjectAdapter<J> {
    var adaptee: J
}
