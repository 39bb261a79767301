package com.prirero.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.FabHelper;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.ScreenUtils;

/**
 * A screen that shows one nav doc of the event. The doc is kept in the arguments so the fragment
 * can be recreated. Its view sits under a toolbar (hidden without an own toolbar) that shows the
 * title and the nav's menu, and navs with toolbar items get a FAB over it; reload broadcasts reach
 * onReloadTriggered while the fragment is started.
 */
public abstract class NavFragment<N extends NavDoc, V extends NavFragmentView> extends CoreFragment {

    public static final String NAV_DOC_ARG = "nav_doc";
    public static final String BEFORE_START_ARG = "before_start";

    protected V view;

    private N navDoc;

    private Toolbar toolbar;

    private BaseAppReloadReceiver appReloadReceiver;

    public static NavFragment createNavFragment(NavDoc navDoc) {
        return createNavFragment(navDoc, false, true);
    }

    /**
     * A new fragment of the doc's nav type, holding the doc.
     *
     * @throws IllegalStateException when the nav type has no fragment (UNKNOWN)
     */
    @SuppressWarnings("unchecked")
    public static NavFragment createNavFragment(NavDoc navDoc, boolean beforeStart, boolean ownToolbar) {
        Class<? extends NavFragment> fragmentClass = navDoc.getNavType().getFragmentClass();
        if (fragmentClass == null) {
            throw new IllegalStateException("No screen for the nav '" + navDoc.getBreadcrumbName() + "'");
        }
        NavFragment fragment;
        try {
            fragment = fragmentClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create " + fragmentClass.getSimpleName(), e);
        }
        fragment.setArgumentsNavDoc(navDoc);
        fragment.getArguments().putBoolean(BEFORE_START_ARG, beforeStart);
        fragment.setOwnToolbar(ownToolbar);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (navDoc == null && getArguments() != null) {
            navDoc = (N) getArguments().getSerializable(NAV_DOC_ARG);
        }
    }

    /**
     * The layout under the fragment's toolbar; the title and the nav menu are set on it here.
     */
    @Override
    protected View inflateFragmentView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutRes) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(inflater.getContext());
        toolbar.setVisibility(ownToolbar ? View.VISIBLE : View.GONE);
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View content = inflater.inflate(layoutRes, root, false);
        if (navDoc != null && navDoc.getToolbar() != null) {
            content = withFab(content);
        }
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        themeToolbar();
        setTitle();
        setNavMenu();
        return root;
    }

    /** The content under a FAB that runs the tap events of the nav's toolbar items. */
    private View withFab(View content) {
        FrameLayout frame = new FrameLayout(content.getContext());
        frame.addView(content);
        FloatingActionButton fab = new FloatingActionButton(content.getContext());
        fab.setId(R.id.fab);
        fab.setImageResource(android.R.drawable.ic_input_add);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = ScreenUtils.pxFromDp(content.getContext(), 16);
        params.setMargins(margin, margin, margin, margin);
        frame.addView(fab, params);
        FabHelper.setupFab(navDoc, new RenderValues(navDoc.getDataSource().getParams()), fab, this);
        FabHelper.themeFab(fab, navDoc.getId(), Color.parseColor("#FFFB4F15"));
        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        appReloadReceiver = getAppReloadReceiver();
        appReloadReceiver.register(getContext());
    }

    @Override
    public void onStop() {
        appReloadReceiver.unregister(getContext());
        super.onStop();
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

    /** The receiver of reload broadcasts; by default any of them triggers onReloadTriggered. */
    @NonNull
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        return new AppReloadReceiver() {
            @Override
            protected void onNotify() {
                onReloadTriggered();
            }
        };
    }

    public Toolbar getFragmentToolbar() {
        return toolbar;
    }

    /** Shows the nav doc's title. */
    public void setTitle() {
        setTitle(navDoc != null ? navDoc.getTitle() : null);
    }

    public void setTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    /** Called once the toolbar exists, to put the nav's actions in its menu. */
    public void setNavMenu() {
    }

    /** navigation_bar.background_color and navigation_bar.title.font_color of the nav's theme. */
    public void themeToolbar() {
        JsonNode bar = getNavThemeDirectives().path("navigation_bar");
        toolbar.setBackgroundColor(themeHelper.parseColor(bar.path("background_color").asText(), Color.WHITE));
        toolbar.setTitleTextColor(themeHelper.parseColor(bar.path("title").path("font_color").asText(), Color.BLACK));
    }

    /** The theme directives of this nav (by its id). */
    public JsonNode getNavThemeDirectives() {
        return themeHelper.getEventTheme().getNav(navDoc != null ? navDoc.getId() : null);
    }

    /** The person the active event was activated for. */
    public String getActivePersonId() {
        return mApp.getActiveEvent().getActivatedPerson().getId();
    }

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
