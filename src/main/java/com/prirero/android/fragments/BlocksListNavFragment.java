/*
 * Blocks list nav screen, adding nothing to what TitleNavFragment provides.
 */
package com.prirero.android.fragments;

public class BlocksListNavFragment extends TitleNavFragment {
}
