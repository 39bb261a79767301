package com.prirero.android.utils;

import android.content.Context;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** dp → px, rounded; negative values keep their sign. */
    public static int pxFromDp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
