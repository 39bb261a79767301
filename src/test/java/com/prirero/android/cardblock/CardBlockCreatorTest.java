/*
 * Checks the card blocks of an event. After a link on the home screen opens the blocks navigation,
 * the test waits for three block views. Each card view is sorted by whether its element layout is
 * empty. The filled card shows its two texts on a tinted background, and the empty one hides its
 * placeholder and stays white. Tapping the filled card opens the vote screen.
 */
package com.prirero.android.cardblock;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.fragments.PushVoteNavFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CardBlockCreatorTest extends AppTest {

    @Test
    public void cardBlocksOfTheEventShowTheirElementsAndATapRunsTheCardScript() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-blocks");
        waitFor(() -> fragment(activity, "nav-blocks") != null
                && ((ViewGroup) fragment(activity, "nav-blocks").getView().findViewById(R.id.blocks)).getChildCount() == 3);
        ViewGroup blocks = fragment(activity, "nav-blocks").getView().findViewById(R.id.blocks);
        CardView card = null;
        CardView empty = null;
        // Children that are not CardView are skipped; when several cards have elements, the last
        // one found is kept.
        for (int i = 0; i < blocks.getChildCount(); i++) {
            if (blocks.getChildAt(i) instanceof CardView) {
                ViewGroup elements = blocks.getChildAt(i).findViewById(R.id.blockCardLayout);
                if (elements.getChildCount() == 0) {
                    empty = (CardView) blocks.getChildAt(i);
                } else {
                    card = (CardView) blocks.getChildAt(i);
                    assertEquals("Live vote now", ((TextView) elements.getChildAt(0)).getText().toString());
                    assertEquals("Tap to join", ((TextView) elements.getChildAt(1)).getText().toString());
                }
            }
        }
        // getDefaultColor reads the colour list's default state, compared here as an ARGB int.
        assertEquals(0xFFFFF3E0, card.getCardBackgroundColor().getDefaultColor());
        // a card without data shows no placeholder and stays white
        assertEquals(View.GONE, empty.findViewById(R.id.cardBlockPlaceholder).getVisibility());
        assertEquals(0xFFFFFFFF, empty.getCardBackgroundColor().getDefaultColor());

        // The tap runs the card's script, and the wait ends once the vote navigation is a
        // PushVoteNavFragment.
        card.performClick();
        waitFor(() -> fragment(activity, "nav-vote") instanceof PushVoteNavFragment);
    }
}
