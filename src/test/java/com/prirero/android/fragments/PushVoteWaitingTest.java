/*
 * Opens a vote in its waiting state and checks the title, the hidden progress bar, the loaded
 * image and the button label. After the button is clicked, an app-reload broadcast must bring in
 * the question with its three options and hint, and the button must be gone.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.appreload.BaseAppReloadReceiver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PushVoteWaitingTest extends AppTest {

    @Test
    public void waitingPageButtonRunsTheWaitingActionAndAReloadShowsTheQuestion() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-vote");
        // Waiting for the button to be shown, not just for the fragment to exist, means the
        // waiting page has finished loading.
        waitFor(() -> fragment(activity, "nav-vote") != null && fragment(activity, "nav-vote").getView().findViewById(R.id.vote_waiting_button).isShown());
        View page = fragment(activity, "nav-vote").getView();
        assertEquals("Best session of the day?", ((TextView) page.findViewById(R.id.vote_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.progressBar).getVisibility());
        // The image arrives later than the page, so its drawable is polled instead of checked
        // once.
        waitFor(() -> ((ImageView) page.findViewById(R.id.vote_waiting_image)).getDrawable() != null);
        Button join = page.findViewById(R.id.vote_waiting_button);
        assertEquals("I'm in", join.getText().toString());

        join.performClick();
        // The test relies on this broadcast, not on the click alone, to redraw the page with the
        // question.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(BaseAppReloadReceiver.ACTION_APP_RELOAD));
        waitFor(() -> ((ViewGroup) page.findViewById(R.id.vote_options)).getChildCount() == 3);
        assertEquals("Your pick", ((TextView) page.findViewById(R.id.vote_hint)).getText().toString());
        assertEquals(View.GONE, join.getVisibility());
    }
}
