package com.prirero.android.ui.views;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;

/**
 * The page of a web view nav, with JavaScript on while the page is shown.
 */
public class WebViewFragmentView extends NavFragmentView<WebViewNavDoc, WebViewNavFragment> {

    private final PrireRoWebView webView;
    private ViewGroup container;

    public WebViewFragmentView(WebViewNavFragment fragment, WebViewNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        webView = view.findViewById(R.id.web_view);
    }

    /** The container the fragment's view is shown in. */
    public void setFragmentViewContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void setupViews() {
        setupToolBar();
        themeViews();
    }

    public void setOnUrlRequestedListener(@Nullable PrireRoWebView.WebViewPageListener listener) {
        webView.setPageListener(listener);
    }

    /** Turns JavaScript on and loads the nav's page. */
    public void loadJs() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(navDoc.getUrl());
    }

    /** Stops the page and turns JavaScript off. */
    public void releaseJs() {
        webView.stopLoading();
        webView.getSettings().setJavaScriptEnabled(false);
    }

    @Nullable
    public PrireRoWebView getWebView() {
        return webView;
    }

    /** The page loses focus and the keyboard it opened. */
    public void setWebViewInactive() {
        DeviceHelper.hideKeyboard(webView.getContext(), webView);
        webView.clearFocus();
    }
}
