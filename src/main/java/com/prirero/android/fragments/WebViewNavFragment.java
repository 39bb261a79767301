/*
 * Hosts a web page described by a WebViewNavDoc inside a navigation fragment. onCreateView
 * inflates the layout, wraps it in a WebViewFragmentView, attaches a page listener and JavaScript
 * when a nav doc exists, and switches the window to resize for the soft keyboard after saving the
 * previous mode. onDestroyView releases the JavaScript, detaches the listener and restores the
 * saved mode. Pause and resume are passed on to the WebView. The inner listener decides which URLs
 * the WebView may load and runs the functions carried by app URLs.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.prirero.android.R;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.models.navdoc.WebViewNavDoc;
import com.prirero.android.ui.elements.PrireRoWebView;
import com.prirero.android.ui.views.WebViewFragmentView;
import com.prirero.android.utils.PrireRoLog;

public class WebViewNavFragment extends NavFragment<WebViewNavDoc, WebViewFragmentView> {

    protected static final String TAG = WebViewNavFragment.class.getSimpleName();

    protected WebViewFragmentView view;
    /**
     * Window soft input mode that was in force before this fragment changed it; onDestroyView puts
     * it back.
     */
    private int currentSoftInputMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_webview_nav);
        view = new WebViewFragmentView(this, getNavDoc(), inflatedView);
        view.setFragmentViewContainer(container);
        view.setupViews();

        // The listener and JavaScript are attached only when a nav doc exists, and onDestroyView
        // repeats the same check before releasing the JavaScript.
        if (getNavDoc() != null) {
            view.setOnUrlRequestedListener(new PrireRoWebViewPageListener());
            view.loadJs();
        }

        // The current mode must be read before setSoftKeyboardInputMode overwrites it, otherwise
        // the later restore would just reapply ADJUST_RESIZE.
        saveCurrentSoftKeyboardInputMode();
        setSoftKeyboardInputMode();
        return view.getView();
    }

    private void saveCurrentSoftKeyboardInputMode() {
        currentSoftInputMode = getActivity().getWindow().getAttributes().softInputMode;
    }

    private void setSoftKeyboardInputMode() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (view != null && view.getWebView() != null) {
            view.getWebView().onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against a pause arriving before onCreateView has assigned the view.
        if (view != null) {
            view.setWebViewInactive();
            if (view.getWebView() != null) {
                view.getWebView().onPause();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (getNavDoc() != null) {
            view.releaseJs();
        }
        view.setOnUrlRequestedListener(null);
        restoreSoftInputMode(getPrireRoActivity());

        super.onDestroyView();
    }

    private void restoreSoftInputMode(PrireRoActivity prireRoActivity) {
        prireRoActivity.getWindow().setSoftInputMode(currentSoftInputMode);
    }

    @Override
    protected void onReloadTriggered() {
        view.getWebView().reload();
    }

    public WebView getWebView() {
        // Returns null until onCreateView has created the view.
        return view != null ? view.getWebView() : null;
    }

    private class PrireRoWebViewPageListener implements PrireRoWebView.WebViewPageListener {
        @Override
        public boolean checkUrlAllowed(String url) {

            // A page of the device server, or one whose callback parameter leads back to it
            Uri uri = Uri.parse(url);
            // Opaque URIs such as mailto: have no query, and getQueryParameter throws on them, so
            // they are treated as having no callback.
            String callback = uri.isHierarchical() ? uri.getQueryParameter("callback") : null;
            if (callback != null && isDeviceServer(Uri.parse(callback))) {
                return true;
            }

            if (isDeviceServer(uri)) {
                return true;
            }

            if (getNavDoc() != null && url.startsWith("http")) {

                if (getNavDoc().getWebviewRedirectAllowed()) {
                    return true;
                } else {
                    // With redirects disallowed, the page is handed to an outside viewer and
                    // blocked in this WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return false;
                }
            }


            // Non-http URLs are refused, and so is every URL that is not on the device server when
            // no nav doc is set.
            return false;
        }

        /** Same scheme and host as the device server. */
        private boolean isDeviceServer(Uri uri) {
            Uri server = CoreFragment.mApp.getDeviceServer();
            return server.getScheme().equalsIgnoreCase(uri.getScheme()) && server.getHost().equalsIgnoreCase(uri.getHost());
        }

        /**
         * Parses the URL into a PrireRoUri and runs its function with this fragment as context. A
         * URL with no function is ignored, and any parse or execution exception is only logged.
         */
        @Override
        public void onPrireRoUrl(String url) {
            try {
                PrireRoUri prireRoUri = PrireRoUri.parse(url);
                PrireRoFunction function = prireRoUri.getFunction();

                if (function != null) {
                    function.execute(WebViewNavFragment.this);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Failed to execute prirero url");
            }
        }


    }
}
