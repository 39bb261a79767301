package com.prirero.android.appscripts.core.context

import android.support.annotation.VisibleForTesting

import com.prirero.android.appscripts.core.JsObjectAdapter

/**
 * Should be returned when a JS object represents itself.
 */
interface JsObjectSelfAdapter : JsObjectAdapter<JsObjectSelfAdapter>, JsObject {

    /**
     * The adapter always adapts this object. The setter exists only to satisfy the interface and
     * discards its argument.
     */
    override var adaptee: JsObjectSelfAdapter
        get() = this
        @VisibleForTesting
        set(ignored) {}
}
