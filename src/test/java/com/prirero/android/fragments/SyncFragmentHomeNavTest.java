/*
 * Starts the app in an event by its code and checks the installed state. It covers the active
 * event's id, the loaded navs, the home fragment as a web view nav inside the nav container with
 * its toolbar title, and that no sync fragment remains.
 */
package com.prirero.android.fragments;

import android.view.View;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * SYNC: the installed event opens its home nav.
 */
public class SyncFragmentHomeNavTest extends AppTest {

    @Test
    public void installedEventOpensItsHomeNav() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");

        PrireRoApplication app = PrireRoApplication.getInstance();
        assertEquals("ev-summit", app.getActiveEvent().getEventId());
        // containsAll lets the event hold more navs than these three without failing.
        assertTrue(app.getAllNavs().keySet().containsAll(Arrays.asList("nav-home", "nav-chat", "nav-vote")));
        NavFragment home = (NavFragment) fragment(activity, "home");
        assertTrue(home instanceof WebViewNavFragment);
        // The parent id of the home view shows the fragment was placed in nav_container.
        assertEquals(R.id.nav_container, ((View) home.getView().getParent()).getId());
        assertEquals("Welcome", home.getFragmentToolbar().getTitle());
        assertNull(fragment(activity, "sync"));
    }
}
