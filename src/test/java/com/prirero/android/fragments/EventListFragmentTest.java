/*
 * Logs in with a partner account that has no invitations and checks the empty-list text. It then
 * adds a second partner account through the add button. The list must then show that account's
 * invitations under category headers, and the account must be stored as a third-party client.
 */
package com.prirero.android.fragments;

import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.models.MeDoc;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** EVL-LIST: the invitations of every stored account under category headers; the no-invite text when there are none. */
public class EventListFragmentTest extends EventListAppTest {

    @Test
    public void listsTheInvitationsOfEveryStoredAccountUnderTheirCategories() throws Exception {
        launch();
        partnerLogin("erin", "erin-secret");
        // The wait includes the account appearing in the cached me document, so the empty-list
        // check runs only after the login has been stored.
        waitFor(() -> fragment(activity, "events") != null && fragment(activity, "events").getView() != null
                && MeDoc.getCachedMeDocument().getAccounts().containsKey("erin"));
        waitFor(() -> view("events", R.id.no_instance_error).isShown());
        assertEquals("You have no events yet.", ((TextView) view("events", R.id.no_instance_error)).getText().toString());

        view("events", R.id.event_list_add).performClick();
        partnerLogin("alice", "alice-partner");
        waitForRows(4);
        // After the second login, the list itself is the top screen again rather than the landing
        // page.
        assertSame(fragment(activity, "events"), topScreen(activity));
        // Four rows: two category headers, each followed by its event, in this order.
        assertEquals(Arrays.asList("Conferences", "AW18 Summit", "Workshops", "Design workshop"), rows());
        assertFalse(view("events", R.id.no_instance_error).isShown());
        assertEquals(MeDoc.AccountType.Type.ThirdPartyClient, MeDoc.getCachedMeDocument().getAccounts().get("alice").getType());
    }
}
