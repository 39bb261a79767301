/*
 * Shows only its nav doc's title; everything comes from TitleNavFragment.
 */
package com.prirero.android.fragments;

public class MailNavFragment extends TitleNavFragment {
}
