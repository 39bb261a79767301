package com.prirero.android.models.navdoc;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WebViewNavDoc extends NavDoc {

    @JsonProperty("webview_redirect_allowed")
    private boolean webviewRedirectAllowed;

    public boolean getWebviewRedirectAllowed() {
        return webviewRedirectAllowed;
    }
}
