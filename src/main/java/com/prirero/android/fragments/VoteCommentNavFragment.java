/*
 * A nav screen showing only its title, via TitleNavFragment.
 */
package com.prirero.android.fragments;

public class VoteCommentNavFragment extends TitleNavFragment {
}
