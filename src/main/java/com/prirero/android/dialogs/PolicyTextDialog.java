/*
 * A plain Fragment, not a DialogFragment, that fills the shared title-and-text layout from two
 * string arguments.
 */
package com.prirero.android.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;

/**
 * Full-screen text of a policy; Back pops it.
 */
public class PolicyTextDialog extends Fragment {

    /**
     * Keys read from the arguments bundle in onCreateView, so the caller has to set a bundle
     * holding both before the view is created.
     */
    public static final String TITLE_POLICY_ARG = "title_policy";
    public static final String TEXT_POLICY_ARG = "text_policy";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title_text, container, false);
        // Clickable so taps on the full-screen page are consumed here and do not reach views
        // underneath it.
        view.setClickable(true);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString(TITLE_POLICY_ARG));
        ((TextView) view.findViewById(R.id.description)).setText(getArguments().getString(TEXT_POLICY_ARG));
        return view;
    }
}
