package com.prirero.android.appscripts.common.context

import com.prirero.android.appscripts.core.JsObjectAdapter

/** An adapter whose script-facing members are shared by the engines; F is the engine's function type. */
interface JsObjectCommonAdapter<J, F> : JsObjectAdapter<J> {
    fun createAdaptee(): J
}
