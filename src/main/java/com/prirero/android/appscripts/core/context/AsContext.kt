package com.prirero.android.appscripts.core.context

import com.prirero.android.PrireRoApplication
import com.prirero.android.appscripts.core.context.cache.AsCache

/** The context argument of every script: its ui, app, settings and cache APIs. */
class AsContext : JsAwareObject() {
    val ui by lazy { jsEngine.newObject(AsUi::class.java) }

    val app by lazy { jsEngine.newObject(AsApp::class.java) }

    /** The active event's settings: its description (title, venue, dates...). */
    val settings by lazy { AsSubSettings(PrireRoApplication.getInstance().activeEvent?.eventDescription ?: emptyMap()) }

    val cache by lazy { AsCache() }
}
