package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;

/**
 * A nav screen that shows its nav doc's title: the navs whose own screens are not built yet.
 */
public abstract class TitleNavFragment extends NavFragment<NavDoc, NavFragmentView> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_title_text);
        ((TextView) view.findViewById(R.id.title)).setText(getNavDoc().getTitle());
        return view;
    }

    @Override
    protected void onReloadTriggered() {
    }
}
