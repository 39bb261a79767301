package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;

/**
 * A spinner shown in a nav container while the next screen loads; it removes itself once that
 * screen is added.
 */
public class LoadingFragment extends NavFragment<NavDoc, NavFragmentView> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateFragmentView(inflater, container, R.layout.fragment_loading);
    }

    public void removeSelf() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onReloadTriggered() {
    }
}
