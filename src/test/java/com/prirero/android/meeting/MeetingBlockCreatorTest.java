/*
 * Opens the blocks nav and checks its meeting block: the title and its colour, the location, the
 * time range and that the avatar row ends with three views. The text helper reads a TextView's
 * text by id.
 */
package com.prirero.android.meeting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MeetingBlockCreatorTest extends AppTest {

    @Test
    public void meetingBlockOfTheEventShowsItsMeetingAndAnAvatarPerParticipant() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-blocks");
        // titleTextView is polled because the block's views appear only after the nav has built
        // them.
        waitFor(() -> fragment(activity, "nav-blocks") != null && fragment(activity, "nav-blocks").getView().findViewById(R.id.titleTextView) != null);
        // the meeting block's root: title row, text column, block
        View meeting = (View) fragment(activity, "nav-blocks").getView().findViewById(R.id.titleTextView).getParent().getParent().getParent();
        assertEquals("Design review", text(meeting, R.id.titleTextView));
        assertEquals(0xFF1565C0, ((TextView) meeting.findViewById(R.id.titleTextView)).getCurrentTextColor());
        assertEquals("Room 2", text(meeting, R.id.locationTextView));
        // %tR formats each epoch-millisecond value as 24-hour hour:minute in the default time
        // zone, so the expected string follows the zone of the machine running the test.
        assertEquals(String.format("%tR - %tR", 1804125600000L, 1804129200000L), text(meeting, R.id.timeTextView));
        // The avatars sit in the first child of rightLinearLayout.
        ViewGroup avatars = (ViewGroup) ((ViewGroup) meeting.findViewById(R.id.rightLinearLayout)).getChildAt(0);
        // Bob's initials at once; Carol's image fails to load, so her initials follow; the guest has no name
        waitFor(() -> avatars.getChildCount() == 3);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
