/*
 * Has only the constructor used when inflating from layout XML, and adds no behaviour of its own.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatButton;

/**
 * The app's plain button.
 */
public class PrireRoButton extends AppCompatButton {

    public PrireRoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
