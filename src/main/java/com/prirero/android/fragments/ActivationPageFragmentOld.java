/*
 * Abstract base of the legacy activation pages: onCreateView inflates the shared title-and-text
 * layout and fills both views from the activation type passed in the arguments, running each
 * string through ActivationHelper.translateBranding first.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.models.ActivationInfo;

/**
 * A page of the legacy activation pager (built by ActivationInfo.Type.createFragment): the page's
 * title and text. Arguments: "type" (the page), "index", "extra_activation_bundle".
 */
public abstract class ActivationPageFragmentOld extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title_text, container, false);
        // The "type" argument has to hold a serialized ActivationType, since it is cast directly
        // and its title and text fields are read without any check.
        ActivationInfo.ActivationType page = (ActivationInfo.ActivationType) getArguments().getSerializable("type");
        ((TextView) view.findViewById(R.id.title)).setText(ActivationHelper.translateBranding(page.title));
        ((TextView) view.findViewById(R.id.description)).setText(ActivationHelper.translateBranding(page.text));
        return view;
    }
}
