/*
 * Opens a vote nav, then taps the home link. It checks that the back stack empties, the vote
 * fragment is gone, and the home view is back to automatic accessibility importance.
 */
package com.prirero.android.functions;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OpenNavFunctionHomeTest extends AppTest {

    @Test
    public void homeLinkClearsTheOpenedScreens() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        tapLinkInHome(activity, "prirero://shownav?_id=nav-vote");
        waitFor(() -> fragment(activity, "nav-vote") != null);

        tapLinkInHome(activity, "prirero://shownav?_id=nav_home");
        // An empty back stack shows that every screen opened over home was popped, not just the
        // top one.
        waitFor(() -> fragmentManager.getBackStackEntryCount() == 0);
        assertNull(fragment(activity, "nav-vote"));
        // IMPORTANT_FOR_ACCESSIBILITY_AUTO on home's view means it is no longer excluded from
        // accessibility once the screens over it are gone.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO, fragment(activity, "home").getView().getImportantForAccessibility());
    }
}
