/*
 * Shows the nav doc's title and adds nothing to TitleNavFragment.
 */
package com.prirero.android.fragments.agenda;

import com.prirero.android.fragments.TitleNavFragment;

public class AgendaNavFragment extends TitleNavFragment {
}
