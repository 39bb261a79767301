package com.prirero.android.fragments;

import android.support.v4.app.Fragment;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The event's bottom navigation bar (tag BottomNavUtils.BOTTOM_NAV_TAG): the tabs visited, newest
 * first. Its broadcast "BottomNavigationNavFragment#navEvent" asks it to follow the back stack.
 */
public class BottomNavigationNavFragment extends Fragment {

    public static final Deque<Integer> navBackstack = new ArrayDeque<>();
}
