/*
 * Opens a vote in question mode and clicks its options. Each chosen option must gain a check mark,
 * and a third choice is refused once two are taken. The send_vote script must have written the
 * tally and switched the vote to results mode, which an app-reload broadcast then renders as a
 * chart. A second vote, built from inline scripts, checks that an action with null params still
 * receives the chosen option.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.functions.RxCache;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PushVoteQuestionTest extends AppTest {

    @Test
    public void optionsAreVotedThroughSendVoteUpToTheMaxVotes() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-vote-open");
        // Waiting for all three option views matters because the checks below index children 0 to
        // 2 directly.
        waitFor(() -> fragment(activity, "nav-vote-open") != null
                && ((ViewGroup) fragment(activity, "nav-vote-open").getView().findViewById(R.id.vote_options)).getChildCount() == 3);
        ViewGroup options = fragment(activity, "nav-vote-open").getView().findViewById(R.id.vote_options);
        assertEquals("Keynote", text(options, 0));

        // two votes at most
        options.getChildAt(0).performClick();
        waitFor(() -> text(options, 0).equals("Keynote ✓"));
        options.getChildAt(1).performClick();
        waitFor(() -> text(options, 1).equals("Panel ✓"));
        options.getChildAt(2).performClick();
        // The third click leaves the label without a check mark because the two-vote maximum is
        // already used.
        assertEquals("Workshop", text(options, 2));

        // send_vote got each option; the vote now shows its results
        assertEquals("{\"votes\":{\"k\":1,\"p\":1},\"mode\":\"results\"}", RxCache.Scripts.INSTANCE.getCacheProvider("v2").read().blockingGet());
        // After the reload broadcast the nav redraws from the stored state: the option list
        // empties and the chart container gains one view.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(BaseAppReloadReceiver.ACTION_APP_RELOAD));
        waitFor(() -> options.getChildCount() == 0 && ((ViewGroup) fragment(activity, "nav-vote-open").getView().findViewById(R.id.vote_chart)).getChildCount() == 1);
        assertEquals("Keynote: 1", text(fragment(activity, "nav-vote-open").getView().findViewById(R.id.vote_labels), 0));

        // a send_vote action whose params are null also gets the chosen option
        ConversationNavFragmentTest.addScript("scripts/lunch.js", "function(context, params, done){ done(null, [{ mode: 'question', title: 'Lunch?', max_votes: 1,"
                + " options: [{ title: 'Yes', value: 'y' }], actions: { send_vote: { js_path: 'scripts/pick.js', params: null } } }]); }");
        // pick.js stores String(params.option) in the script cache under "picked", so the last
        // assertion can read which option the action was given.
        ConversationNavFragmentTest.addScript("scripts/pick.js", "function(context, params, done){ context.cache.put('picked', String(params.option)); done(null, true); }");
        // The nav is given inline as JSON in the link, so no stored document is needed; its data
        // source is the lunch.js script added above.
        tapLinkInHome(activity, "prirero://shownav?{\"_id\":\"nav-lunch\",\"nav\":\"push_voting_nav\",\"title\":\"Lunch\",\"data_source\":{\"source\":{\"js_path\":\"scripts/lunch.js\"}}}");
        waitFor(() -> fragment(activity, "nav-lunch") != null
                && ((ViewGroup) fragment(activity, "nav-lunch").getView().findViewById(R.id.vote_options)).getChildCount() == 1);
        ViewGroup lunch = fragment(activity, "nav-lunch").getView().findViewById(R.id.vote_options);
        lunch.getChildAt(0).performClick();
        waitFor(() -> text(lunch, 0).equals("Yes ✓"));
        // "y" is the value of the only option, so the null params were filled with the chosen
        // option.
        assertEquals("y", RxCache.Scripts.INSTANCE.getCacheProvider("picked").read().blockingGet());
    }

    private static String text(ViewGroup options, int position) {
        return ((TextView) options.getChildAt(position)).getText().toString();
    }
}
