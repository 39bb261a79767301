/*
 * Shows its nav doc's title through TitleNavFragment and nothing more.
 */
package com.prirero.android.fragments;

public class NoteNavFragment extends TitleNavFragment {
}
