/*
 * Opens the chat and simulates a new message by sending an app-reload broadcast with a mail
 * document through LocalBroadcastManager. It then checks that the fifth row's body has exactly one
 * URL span. The tall screen qualifier lets every row be laid out as a child of the RecyclerView,
 * so getChildCount follows the number of rows.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;

/** NAV-CONVERSATION: a link in a message that arrives in the open chat can be tapped. */
@Config(qualifiers = "h1000dp")
public class ConversationLinksTest extends AppTest {

    @Test
    public void linksInANewMessageRowAreDetected() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-chat");
        // Four rows come from the conversation's stored data before anything is broadcast.
        waitFor(() -> fragment(activity, "nav-chat") != null && rows(activity).getChildCount() == 4);
        HashMap<String, Object> incoming = new HashMap<>();
        incoming.put("_id", "mail-6");
        incoming.put("fp_type", "mail");
        incoming.put("body", "Slides: https://www.example.com/aw18/slides");
        incoming.put("fp_owner", "p-carol");
        incoming.put("timestamp", 1904100000L);
        // The reload receiver reads the document from the EXTRA_DOCUMENT extra, and the open chat
        // appends the mail as a new row.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(BaseAppReloadReceiver.ACTION_APP_RELOAD).putExtra(AppReloadReceiver.EXTRA_DOCUMENT, incoming));
        waitFor(() -> rows(activity).getChildCount() == 5);
        // getUrls returns the body's link spans, so a count of one means the address in the text
        // was detected and made tappable.
        assertEquals(1, ((TextView) rows(activity).getChildAt(4).findViewById(R.id.body)).getUrls().length);
    }

    private static RecyclerView rows(PrireRoActivity activity) {
        return fragment(activity, "nav-chat").getView().findViewById(R.id.list);
    }
}
