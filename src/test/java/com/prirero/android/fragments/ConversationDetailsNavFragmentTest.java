/*
 * Drives the conversation details screen through one test. It opens the chat nav from a home link
 * and taps the chat toolbar's first action to open the details fragment. It then checks the member
 * rows and their avatars, the rename field and its save item, adding a participant, opening a
 * profile, kicking a member and leaving. Each script-run action is verified only through what it
 * writes to the script cache under the conversation's interaction key. That key is read with the
 * shared cached helper of ConversationNavFragmentTest. The row helpers read the details fragment's
 * view, so they need that view to exist.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.ui.views.PrireRoConversationPersonLayout;
import com.prirero.android.ui.views.PrireRoEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import static com.prirero.android.fragments.ConversationNavFragmentTest.cached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * NAV-CONV-DETAILS: members with avatars; rename, add, profile, kick and leave run the nav's scripts.
 */
public class ConversationDetailsNavFragmentTest extends AppTest {

    @Test
    public void detailsShowMembersAndRunTheirActions() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-chat");
        waitFor(() -> fragment(activity, "nav-chat") != null && fragment(activity, "nav-chat").getView() != null);
        ((NavFragment) fragment(activity, "nav-chat")).getFragmentToolbar().getMenu().getItem(0).getActionView().performClick();
        // Waiting for two children makes sure both member rows are bound before member() walks
        // them, since member() stops only when it finds a match.
        waitFor(() -> fragment(activity, "ConversationDetails") != null && members(activity).getChildCount() == 2);
        NavFragment details = (NavFragment) fragment(activity, "ConversationDetails");
        assertEquals("2", ((TextView) details.getView().findViewById(R.id.membersCount)).getText().toString());
        // The current user's row is the one whose kick overflow is hidden, and the other member's
        // row shows it. The own row gets a letter drawable at once, while the other avatar is
        // replaced by a rounded bitmap later, hence the wait.
        PrireRoConversationPersonLayout me = member(activity, View.GONE);
        PrireRoConversationPersonLayout carol = member(activity, View.VISIBLE);
        assertTrue(me.getAvatarImageView().getDrawable() instanceof TextDrawable);
        waitFor(() -> carol.getAvatarImageView().getDrawable() instanceof RoundedBitmapDrawable);

        MenuItem save = details.getFragmentToolbar().getMenu().getItem(0);
        AutoCompleteTextView rename = ((PrireRoEditText) details.getView().findViewById(R.id.rename)).getEditText();
        // Save shows only while the field differs from the current name. Typing a new name shows
        // it, and typing the current name back hides it again.
        assertFalse(save.isVisible());
        rename.setText("Speakers room");
        assertTrue(save.isVisible());
        rename.setText("Speakers");
        assertFalse(save.isVisible());
        rename.setText("Stage crew");
        save.getActionView().performClick();
        // After the save click, the new name lands in the script cache under the conversation's
        // chat_name key. Save then hides, since the field now equals the stored name.
        waitFor(() -> "Stage crew".equals(cached("chat_name.conv-speakers")));
        assertFalse(save.isVisible());

        AutoCompleteTextView add = ((PrireRoEditText) details.getView().findViewById(R.id.addParticipant)).getEditText();
        add.setText("Bo");
        // Exactly one suggestion for the typed prefix must be in the adapter before pickFirst
        // picks position 0.
        waitFor(() -> add.getAdapter().getCount() == 1);
        pickFirst(activity, add);
        waitFor(() -> interaction().contains("\"add_participant\":[\"p-bob\"]"));

        carol.performClick();
        waitFor(() -> interaction().contains("\"view_profile\":\"p-carol\""));

        // The overflow opens a popup whose first item is kick. The shadow returns its click
        // listener, so the item can be fired directly.
        carol.getOverflowView().performClick();
        PopupMenu kick = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(kick).getOnMenuItemClickListener().onMenuItemClick(kick.getMenu().getItem(0));
        waitFor(() -> interaction().contains("\"kick_participant\":[\"p-carol\"]"));

        TextView leave = details.getView().findViewById(R.id.leave);
        assertEquals("Leave", leave.getText().toString());
        leave.performClick();
        // Confirming the leave dialog must both record the user's own id under leave_conversation
        // and close the chat nav. That is why the wait also checks that the nav fragment is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> interaction().contains("\"leave_conversation\":\"p-alice\"") && fragment(activity, "nav-chat") == null);
    }

    private static ViewGroup members(PrireRoActivity activity) {
        return fragment(activity, "ConversationDetails").getView().findViewById(R.id.participantsContainer);
    }

    /** The member row whose overflow (kick) button has this visibility. */
    private static PrireRoConversationPersonLayout member(PrireRoActivity activity, int overflow) {
        ViewGroup members = members(activity);
        // With no matching row, the loop runs past the last child, where getChildAt gives null and
        // the method call throws.
        for (int i = 0; ; i++) {
            PrireRoConversationPersonLayout row = (PrireRoConversationPersonLayout) members.getChildAt(i);
            if (row.getOverflowView().getVisibility() == overflow) {
                return row;
            }
        }
    }

    /** The user taps the first suggestion of the field's drop-down. */
    static void pickFirst(PrireRoActivity activity, AutoCompleteTextView field) {
        // A throwaway ListView carries the field's adapter, so the item click listener gets a
        // parent that holds the suggestions. Position 0 and id 0 stand for the first entry.
        ListView dropDown = new ListView(activity);
        dropDown.setAdapter(field.getAdapter());
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
    }

    private static String interaction() {
        // cached gives an empty string when nothing is stored yet, so the contains checks simply
        // keep waiting until the script writes.
        return cached("interaction.conv-speakers").toString();
    }
}
