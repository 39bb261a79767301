/*
 * Inherits everything from TitleNavFragment: the screen shows the nav's title.
 */
package com.prirero.android.fragments;

public class VrNavFragment extends TitleNavFragment {
}
