package com.prirero.android.appscripts.v8.context

/** Injected once per runtime: JS values that the scripts of the event share hang on to it. */
class JavaAnchorOfJsSharedForAsEvent
