/*
 * Base for the view wrappers of a CoreFragment. It holds the fragment and its root view, and gives
 * subclasses the fragment's managers plus the theme and translation helpers. Subclasses build
 * their holder in getViewHolder and wire views in setupViews; reThemeViews re-runs themeViews,
 * which is empty here.
 */
package com.prirero.android.ui.views;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TrHelper;

/**
 * The views of a fragment, looked up once in a view holder. The constructor calls nothing
 * overridable: subclasses set up and theme their views themselves.
 */
public abstract class CoreFragmentView {

    protected final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected final TrHelper trHelper = TrHelper.getInstance();
    /**
     * Protected and not final, so subclasses may reassign the root view; getView returns whichever
     * one is current.
     */
    protected View fragmentView;
    private final CoreFragment fragment;

    public CoreFragmentView(CoreFragment fragment, View fragmentView) {
        this.fragment = fragment;
        this.fragmentView = fragmentView;
    }

    public abstract FragmentViewHolder getViewHolder();

    public abstract void setupViews();

    protected void themeViews() {
    }

    public void reThemeViews() {
        themeViews();
    }

    protected CoreFragment getFragment() {
        return fragment;
    }

    /**
     * Asked of the fragment on each call, so the result follows the fragment's current state
     * rather than a value captured at construction.
     */
    public FragmentManager getFragmentManager() {
        return fragment.getFragmentManager();
    }

    public FragmentManager getChildFragmentManager() {
        return fragment.getChildFragmentManager();
    }

    public View getView() {
        return fragmentView;
    }

    /**
     * Fetched on each call, unlike trHelper, which is captured once when the object is built.
     */
    public ThemeHelper getThemeHelper() {
        return ThemeHelper.getInstance();
    }

    public TrHelper getTrHelper() {
        return trHelper;
    }

    public static class FragmentViewHolder {
        private final View view;

        public FragmentViewHolder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }
    }
}
