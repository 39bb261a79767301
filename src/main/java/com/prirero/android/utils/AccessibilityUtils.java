/*
 * Sets the accessibility importance of the view of the second-to-last fragment that the
 * FragmentManager lists. A screen added on top can use this to hide the one below from
 * accessibility services, and later restore it to automatic.
 */
package com.prirero.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

/**
 * Hides the screen under a fullscreen one from accessibility services, and shows it again.
 */
public class AccessibilityUtils {

    public static void disableAccessibilityOnPreviousFragment(FragmentManager fragmentManager) {
        // This mode hides the view together with all of its descendants.
        setPreviousFragmentAccessibility(fragmentManager, View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    public static void enableAccessibilityOnPreviousFragment(FragmentManager fragmentManager) {
        setPreviousFragmentAccessibility(fragmentManager, View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    private static void setPreviousFragmentAccessibility(FragmentManager fragmentManager, int importance) {
        List<Fragment> fragments = fragmentManager.getFragments();
        // With fewer than two fragments, or when that fragment has no view, nothing changes.
        if (fragments.size() > 1) {
            View previous = fragments.get(fragments.size() - 2).getView();
            if (previous != null) {
                previous.setImportantForAccessibility(importance);
            }
        }
    }
}
