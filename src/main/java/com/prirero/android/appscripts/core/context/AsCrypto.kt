package com.prirero.android.appscripts.core.context

/** The app's crypto API (app.crypto); nothing in the app calls into it yet. */
class AsCrypto : JsAwareObject()
