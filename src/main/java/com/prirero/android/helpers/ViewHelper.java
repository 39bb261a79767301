/*
 * Builds a toolbar icon view by hand: an image with a description, density-scaled padding and the
 * theme's borderless selectable background.
 */
package com.prirero.android.helpers;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.prirero.android.utils.ScreenUtils;

public final class ViewHelper {

    private ViewHelper() {
    }

    /** A clickable toolbar icon (a menu item's action view) showing the drawable. */
    public static View getNavigationIcon(Context context, @DrawableRes int icon, String description) {
        ImageView view = new ImageView(context);
        view.setImageResource(icon);
        view.setContentDescription(description);
        // 12 dp becomes pixels for this screen's density, so the padding looks the same size on
        // every device.
        int padding = ScreenUtils.pxFromDp(context, 12);
        view.setPadding(padding, padding, padding, padding);
        TypedValue outValue = new TypedValue();
        // Resolves the theme attribute to a resource id, which gives the icon its touch feedback.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        view.setBackgroundResource(outValue.resourceId);
        return view;
    }
}
