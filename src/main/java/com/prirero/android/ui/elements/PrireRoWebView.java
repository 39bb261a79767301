package com.prirero.android.ui.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view whose page listener decides which links it may follow; prirero:// links go to the
 * listener instead of being loaded.
 */
public class PrireRoWebView extends WebView {

    public interface WebViewPageListener {
        /** @return true when the page may follow the link */
        boolean checkUrlAllowed(String url);

        void onPrireRoUrl(String url);
    }

    private WebViewPageListener pageListener;

    public PrireRoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (pageListener == null) {
                    return false;
                }
                if (url.startsWith("prirero:")) {
                    pageListener.onPrireRoUrl(url);
                    return true;
                }
                return !pageListener.checkUrlAllowed(url);
            }
        });
    }

    public void setPageListener(WebViewPageListener pageListener) {
        this.pageListener = pageListener;
    }
}
