package com.prirero.android.appscripts.core.context

/** A nav of the event, by its id, as scripts get it from ui.getNav. */
class AsNav(val navId: String? = null) : JsAwareObject()
