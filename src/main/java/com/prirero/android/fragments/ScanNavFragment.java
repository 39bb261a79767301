/*
 * Inherits all of TitleNavFragment, so it shows the nav doc's title.
 */
package com.prirero.android.fragments;

public class ScanNavFragment extends TitleNavFragment {
}
