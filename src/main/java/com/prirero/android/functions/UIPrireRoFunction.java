/*
 * Base for functions that change the screens, adding a fragment on top through FragmentHelper.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.helpers.FragmentHelper;

/**
 * A function that changes the screens.
 */
public abstract class UIPrireRoFunction extends PrireRoFunction {

    protected void addTopFragment(Fragment fragment, String tag, boolean fullscreen) {
        FragmentHelper.addTopFragment(fragment, tag, fullscreen);
    }
}
