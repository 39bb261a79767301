package com.prirero.android.activation

import android.text.TextPaint
import android.text.style.ClickableSpan

/**
 * The link part of a policy text: underlined, in the text's own colour.
 */
abstract class PolicyClickableSpan : ClickableSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.isUnderlineText = true
    }
}
