package com.prirero.android.fragments;

import com.prirero.android.ui.views.LoginFragmentViewOld;

/**
 * The scanner opened from the landing page; it activates like the legacy login's scanner.
 */
public class ActivationWithScanFragment extends LoginFragmentViewOld.ActivatedScanOld {
}
