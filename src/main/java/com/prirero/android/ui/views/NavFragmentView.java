/*
 * Base for the views of nav fragments. It binds a nav doc of type N to a fragment of type F and
 * forwards toolbar title, toolbar theming and theme directives to that fragment. It also shows or
 * hides an optional progress bar found in the root view.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.ProgressBar;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.navdoc.NavDoc;

/**
 * The views of a nav fragment. The constructor registers the view with its fragment and calls
 * nothing overridable.
 */
public abstract class NavFragmentView<N extends NavDoc, F extends NavFragment> extends CoreFragmentView {

    protected final ThemeHelper themeHelper = ThemeHelper.getInstance();
    /**
     * Protected and not final, so subclasses can replace the nav doc; getNavDoc reports the
     * current one.
     */
    protected N navDoc;
    private final F navFragment;

    public NavFragmentView(F navFragment, N navDoc, View view) {
        super(navFragment, view);
        this.navFragment = navFragment;
        this.navDoc = navDoc;
        // The fragment receives this view before any subclass field initialiser or constructor
        // body has run, so subclass fields are still unset at that moment.
        navFragment.setNavView(this);
    }

    public N getNavDoc() {
        return navDoc;
    }

    protected F getNavFragment() {
        return navFragment;
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        // Builds a new holder around the current root view on every call.
        return new NavFragmentViewHolder(fragmentView);
    }

    /** Shows the title of the nav in the fragment's toolbar. */
    protected void setupToolBar() {
        navFragment.setTitle();
    }

    protected void themeToolBar() {
        navFragment.themeToolbar();
    }

    public JsonNode getNavThemeDirectives() {
        return navFragment.getNavThemeDirectives();
    }

    public void showProgressBar() {
        setProgressBarVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        setProgressBarVisibility(View.GONE);
    }

    private void setProgressBarVisibility(int visibility) {
        // Looked up on every call; in a layout without a progressBar id, show and hide do nothing.
        ProgressBar progressBar = fragmentView.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    public static class NavFragmentViewHolder extends FragmentViewHolder {
        public NavFragmentViewHolder(View view) {
            super(view);
        }
    }
}
