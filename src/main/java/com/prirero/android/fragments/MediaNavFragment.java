/*
 * A title-only nav screen that adds nothing to TitleNavFragment.
 */
package com.prirero.android.fragments;

public class MediaNavFragment extends TitleNavFragment {
}
