/*
 * Shows its nav doc's title, as TitleNavFragment does.
 */
package com.prirero.android.fragments;

public class SessionsNavFragment extends TitleNavFragment {
}
