package com.prirero.android.legalrequirements.data

import java.io.Serializable

/**
 * A policy to accept. label is a Mustache template whose {{link}} shows linkLabel; link is a URL
 * and text an inline policy text, each possibly "".
 */
data class LegalRequirement(
        val label: String = "",
        val linkLabel: String = "",
        val link: String = "",
        val text: String = ""
) : Serializable {
    var isAccepted: Boolean = false
}
