/*
 * Checks the home web view nav: the page loaded at start and how its WebViewClient treats links.
 * Links on the event server, or an sso link whose callback points back to it, stay in the web
 * view. Other links, callbacks elsewhere and look-alike hosts go to an ACTION_VIEW intent, and
 * prirero links open a nav.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebViewNavFragmentTest extends AppTest {

    @Test
    public void pageShownLinksFilteredPrireroLinksDispatched() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        WebView page = ((WebViewNavFragment) fragment(activity, "home")).getWebView();
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals("https://www.example.com/aw18/summit", shadowPage.getLastLoadedUrl());

        WebViewClient client = shadowPage.getWebViewClient();
        String eventServer = PrireRoApplication.getInstance().getActiveEvent().getNodeUrl();
        // shouldOverrideUrlLoading returning false lets the WebView load the URL itself; true
        // means the app took the link.
        assertFalse(client.shouldOverrideUrlLoading(page, eventServer + "/agenda"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://sso.example.com/back?callback=" + Uri.encode(eventServer + "/sso")));
        // a callback elsewhere, or a host that only begins like the event server's, opens the browser
        String host = Uri.parse(eventServer).getHost();
        // Each URL covers one case: a callback to another site, the event URL buried in another
        // parameter, and a host that only extends the event host, e.g. the host followed by
        // ".example.org".
        for (String foreign : new String[]{"https://sso.example.com/back?callback=https://www.example.org", "https://www.example.org/?next=callback=" + Uri.encode(eventServer),
                eventServer.replace(host, host + ".example.org") + "/agenda"}) {
            assertTrue(client.shouldOverrideUrlLoading(page, foreign));
            // getNextStartedActivity removes the intent it returns, so each loop pass sees only
            // the intent its own URL started.
            assertEquals(foreign, shadowOf(activity).getNextStartedActivity().getDataString());
        }
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.example.org/elsewhere"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/elsewhere", browser.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(page, "prirero://shownav?_id=nav-vote"));
        // The prirero link is taken by the client and opens the vote nav, seen by its fragment
        // type and resumed state.
        waitFor(() -> fragment(activity, "nav-vote") instanceof PushVoteNavFragment && fragment(activity, "nav-vote").isResumed());
    }
}
