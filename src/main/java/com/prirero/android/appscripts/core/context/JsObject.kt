package com.prirero.android.appscripts.core.context

/** Marks the engine-neutral objects that scripts can be given. */
interface JsObject
