package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A web page nav: the page at "url"; links leaving the event's server stay inside only when
 * redirects are allowed.
 */
public class WebViewNavDoc extends NavDoc {

    @JsonProperty("url")
    private String url;

    @JsonProperty("webview_redirect_allowed")
    private boolean webviewRedirectAllowed;

    public String getUrl() {
        return url;
    }

    public boolean getWebviewRedirectAllowed() {
        return webviewRedirectAllowed;
    }
}
