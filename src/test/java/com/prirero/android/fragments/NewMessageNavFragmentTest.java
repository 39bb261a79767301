/*
 * Exercises the new-message nav in two forms opened from home links. The first checks the
 * missing-recipient and missing-body toasts, picks a recipient from server suggestions, sends, and
 * expects the nav to close. The second picks two recipients and expects the sent message to open
 * its conversation with the toolbar title shown. pick, recipients and send reach into the
 * fragment's views by tag, and message reads the stored message back from the active event's
 * database by its body.
 */
package com.prirero.android.fragments;

import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.ui.views.ActionEditTextView;
import com.prirero.android.ui.views.PrireRoEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import static com.prirero.android.fragments.ConversationDetailsNavFragmentTest.pickFirst;
import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;

/**
 * NAV-NEWMESSAGE: recipients from a server search or the audience, the empty-recipient and
 * empty-body toasts, sending, then closing or the onMessageSent script.
 */
public class NewMessageNavFragmentTest extends AppTest {

    @Test
    public void newMessageNeedsRecipientsAndBodyThenClosesOrRunsItsScript() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-newmessage");
        waitFor(() -> fragment(activity, "nav-newmessage") != null && fragment(activity, "nav-newmessage").getView() != null);
        // With no recipients and an empty body, the recipient toast is the one shown, so
        // recipients are checked before the body.
        send(activity, "nav-newmessage", "");
        assertEquals("Please add recipients", ShadowToast.getTextOfLatestToast());
        // The server's suggestions for "Car" show once the user types on.
        recipients(activity, "nav-newmessage").setText("Car");
        // The method reference lets waitFor re-check isPopupShowing on each poll rather than
        // reading it once.
        waitFor(recipients(activity, "nav-newmessage")::isPopupShowing);
        pick(activity, "nav-newmessage", "Carol");
        send(activity, "nav-newmessage", "");
        assertEquals("Please write a message", ShadowToast.getTextOfLatestToast());
        send(activity, "nav-newmessage", "Lunch?");
        // The fragment is removed after the send, so its absence is what marks the message as gone
        // out.
        waitFor(() -> fragment(activity, "nav-newmessage") == null);
        Map<String, Object> sent = message("Lunch?");
        // participants holds the person id, not the display name chosen in the suggestions.
        assertEquals(Collections.singletonList("p-carol"), sent.get("participants"));
        assertEquals("root", sent.get("previous"));

        tapLinkInHome(activity, "prirero://shownav?_id=nav-team-message");
        waitFor(() -> fragment(activity, "nav-team-message") != null && fragment(activity, "nav-team-message").getView() != null);
        pick(activity, "nav-team-message", "Bob");
        pick(activity, "nav-team-message", "Carol");
        send(activity, "nav-team-message", "Hi team");
        waitFor(() -> message("Hi team") != null);
        Map<String, Object> team = message("Hi team");
        assertEquals(Arrays.asList("p-bob", "p-carol"), team.get("participants"));
        // The conversation fragment's tag is "conv-" plus the stored conversation_id, so the test
        // builds it from the message document; a list with one child means the sent message is
        // shown there.
        String chat = "conv-" + team.get("conversation_id");
        waitFor(() -> fragment(activity, chat) != null && ((ViewGroup) fragment(activity, chat).getView().findViewById(R.id.list)).getChildCount() == 1);
        assertEquals("Team", ((NavFragment) fragment(activity, chat)).getFragmentToolbar().getTitle());
    }

    private static void pick(PrireRoActivity activity, String nav, String name) throws InterruptedException {
        AutoCompleteTextView recipients = recipients(activity, nav);
        recipients.setText(name);
        // Waiting for exactly one adapter entry that starts with the name keeps pickFirst from
        // picking a stale or different suggestion.
        waitFor(() -> recipients.getAdapter().getCount() == 1 && recipients.getAdapter().getItem(0).toString().startsWith(name));
        pickFirst(activity, recipients);
    }

    private static AutoCompleteTextView recipients(PrireRoActivity activity, String nav) {
        // The recipients view is a PrireRoEditText wrapper; getEditText gives the
        // AutoCompleteTextView inside it.
        return ((PrireRoEditText) fragment(activity, nav).getView().findViewById(R.id.recipients)).getEditText();
    }

    private static void send(PrireRoActivity activity, String nav, String body) {
        ActionEditTextView message = fragment(activity, nav).getView().findViewById(R.id.action_edit_text);
        // The send control is taken as the second child of the ActionEditTextView; clicking it
        // submits whatever body was set, an empty one included.
        message.setText(body);
        ((ViewGroup) message).getChildAt(1).performClick();
    }

    private static Map<String, Object> message(String body) {
        try {
            PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
            // Returns the first document whose body equals the text, or null when there is none,
            // which lets waitFor poll until the message appears.
            return db.query(singletonMap("body", body)).stream().findFirst().orElse(null);
        } catch (Exception e) {
            // Checked database exceptions become an AssertionError, so a query failure fails the
            // test instead of being declared on every caller.
            throw new AssertionError(e);
        }
    }
}
