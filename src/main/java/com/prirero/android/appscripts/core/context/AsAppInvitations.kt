package com.prirero.android.appscripts.core.context

/** The app's invitations API (app.invitations); nothing in the app calls into it yet. */
class AsAppInvitations : JsAwareObject()
