package com.prirero.android.models

import java.io.Serializable

/** What an event login sends with the activation code: the page's pax field and the typed value. */
class ActivationPlus(val paxField: String?, val value: String) : Serializable
