package com.prirero.android.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prirero.android.PrireRoApplication;

public final class DeviceHelper {

    private DeviceHelper() {
    }

    /** Hides the soft keyboard shown for the view's window; a null view does nothing. */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            inputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, View view) {
        view.requestFocus();
        inputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the keyboard of the activity's window, whichever view has the focus. */
    public static void forceHideKeyboard(Activity activity) {
        if (activity != null) {
            View focus = activity.getCurrentFocus();
            hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
        }
    }

    /** dp → px on this device. */
    public static float fromDensity(float dp) {
        return dp * PrireRoApplication.getInstance().getResources().getDisplayMetrics().density;
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
