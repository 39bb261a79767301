/*
 * Checks that removing an account also removes its events. After signing in and opening one event,
 * the accounts screen is opened from the event list. Long-pressing the only account row removes
 * it, and with it go its installed event, the current event card, the list entry and the active
 * event.
 */
package com.prirero.android.fragments;

import android.widget.ListView;
import android.widget.TextView;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** EVL-ACCOUNTS: the accounts screen lists the stored accounts; removing one removes its events. */
public class AccountsFragmentTest extends EventListAppTest {

    @Test
    public void removingAnAccountRemovesItsInstalledEvents() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        row("Design workshop").performClick();
        waitFor(() -> fragment(activity, "home") != null && fragment(activity, "events") == null);
        openListInEvent();
        // Waits for both the current event card and the accounts menu item before tapping the menu
        // item.
        waitFor(() -> view("events", R.id.llCurrentEvent).isShown() && view("events", R.id.menu_accounts).isShown());

        view("events", R.id.menu_accounts).performClick();
        // The accounts screen is placed in the fullscreen container, and its root view is the
        // ListView itself.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container) instanceof AccountsFragment);
        ListView accounts = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.fullscreen_container).getView();
        waitFor(() -> accounts.getChildCount() == 1);
        assertEquals("alice@example.com", ((TextView) accounts.getChildAt(0)).getText().toString());
        // The long-click listener is called directly with position 0, the only row.
        accounts.getOnItemLongClickListener().onItemLongClick(accounts, accounts.getChildAt(0), 0, 0);

        waitFor(() -> MeDoc.getCachedMeDocument().getEvent("DWK-ALICE-2") == null && !view("events", R.id.llCurrentEvent).isShown());
        // Both the list adapter and the cached accounts must be empty after the removal.
        assertEquals(0, accounts.getAdapter().getCount());
        assertEquals(0, MeDoc.getCachedMeDocument().getAccounts().size());
        assertNull(PrireRoApplication.getInstance().getActiveEvent());
    }
}
