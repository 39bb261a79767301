package com.prirero.android.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the event's bottom navigation in step with the back stack: one entry per screen pushed,
 * holding the tab that was selected (-1 for a screen outside the tabs).
 */
public class BottomNavUtils {

    public static final String BOTTOM_NAV_TAG = "bottom_nav";

    private static final Deque<Integer> navBackstack = new ArrayDeque<>();

    private static int selectedTab = -1;

    public static boolean isNavAvailable() {
        return selectedTab >= 0;
    }

    public static void selectTab(int tab) {
        selectedTab = tab;
    }

    public static void onFragmentAdded(FragmentManager fragmentManager, Fragment fragment) {
        pushToBackstack(selectedTab);
    }

    public static void pushToBackstack(int tab) {
        navBackstack.push(tab);
    }

    public static void popBackstack(int count) {
        for (int i = 0; i < count && !navBackstack.isEmpty(); i++) {
            navBackstack.pop();
        }
    }

    public static void clearBackstack() {
        navBackstack.clear();
    }

    /**
     * The selected tab follows the screen now on top.
     */
    public static void onNavigationUpdated(FragmentManager fragmentManager) {
        if (!navBackstack.isEmpty() && navBackstack.peek() >= 0) {
            selectedTab = navBackstack.peek();
        }
    }

    /**
     * Removes the bottom navigation, when the event it belongs to is left.
     */
    public static void remove(FragmentManager fragmentManager) {
        Fragment bottomNav = fragmentManager.findFragmentByTag(BOTTOM_NAV_TAG);
        if (bottomNav != null) {
            fragmentManager.beginTransaction().remove(bottomNav).commitAllowingStateLoss();
        }
        selectedTab = -1;
        navBackstack.clear();
    }
}
