package com.prirero.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The legacy login's splash: an image filling the screen, cropped to keep its proportions.
 */
public class FullScreenSplashImage extends ImageView {

    public FullScreenSplashImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
