/*
 * Checks back navigation around the event list. Back from the accounts screen returns to the list
 * in the full-screen container without finishing, and a second back from the list finishes the
 * activity.
 */
package com.prirero.android.fragments;

import com.prirero.android.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** EVL-BACK: back closes the screen over the list, then leaves the app from the list. */
public class EventListBackTest extends EventListAppTest {

    @Test
    public void backClosesTheAccountsScreenThenLeavesTheApp() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        view("events", R.id.menu_accounts).performClick();
        // The accounts screen takes the list's place in the full-screen container.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container) instanceof AccountsFragment);

        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container) instanceof EventListFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // From the list there is nothing left to go back to, so back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
