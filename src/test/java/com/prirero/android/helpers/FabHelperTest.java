/*
 * Checks that home has no floating action button while the blocks nav has one. That button must
 * carry the expected tint and open the new-meeting nav when clicked.
 */
package com.prirero.android.helpers;

import android.support.design.widget.FloatingActionButton;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.meeting.newmeeting.NewMeetingNavUi;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class FabHelperTest extends AppTest {

    @Test
    public void navWithToolbarItemsHasAThemedFabThatRunsTheirTapEvents() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        assertNull(fragment(activity, "home").getView().findViewById(R.id.fab));
        tapLinkInHome(activity, "prirero://shownav?_id=nav-blocks");
        waitFor(() -> fragment(activity, "nav-blocks") != null && fragment(activity, "nav-blocks").getView() != null);
        FloatingActionButton fab = fragment(activity, "nav-blocks").getView().findViewById(R.id.fab);
        // getDefaultColor reads the tint list's colour for the default state as an ARGB int,
        // compared here with a fixed expected value.
        assertEquals(0xFFFB4F15, fab.getBackgroundTintList().getDefaultColor());
        fab.performClick();
        // The click must open a NewMeetingNavUi under the tag nav-meeting.
        waitFor(() -> fragment(activity, "nav-meeting") instanceof NewMeetingNavUi);
    }
}
