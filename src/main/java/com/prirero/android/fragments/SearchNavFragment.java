/*
 * A title-only screen: all behaviour comes from TitleNavFragment.
 */
package com.prirero.android.fragments;

public class SearchNavFragment extends TitleNavFragment {
}
