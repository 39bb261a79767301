package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.View;

import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;

/**
 * A screen that shows one nav doc of the event. The doc is kept in the arguments so the fragment
 * can be recreated.
 */
public abstract class NavFragment<N extends NavDoc, V extends NavFragmentView> extends CoreFragment {

    public static final String NAV_DOC_ARG = "nav_doc";

    protected V view;

    private N navDoc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (navDoc == null && getArguments() != null) {
            navDoc = (N) getArguments().getSerializable(NAV_DOC_ARG);
        }
    }

    public N getNavDoc() {
        return navDoc;
    }

    public void setNavDoc(N navDoc) {
        this.navDoc = navDoc;
    }

    public void setArgumentsNavDoc(N navDoc) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putSerializable(NAV_DOC_ARG, navDoc);
        setArguments(args);
    }

    protected V getNavView() {
        return view;
    }

    public void setNavView(V view) {
        this.view = view;
    }

    protected abstract void onReloadTriggered();

    public void enableViewAccessibility() {
        setViewAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    public void disableViewAccessibility() {
        setViewAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    }

    private void setViewAccessibility(int importance) {
        if (getView() != null) {
            getView().setImportantForAccessibility(importance);
        }
    }
}
