/*
 * Verifies that a read receipt whose script path is not among the event's scripts does not bring
 * the app down. The default uncaught exception handler is swapped for one that records any
 * throwable. The test then opens the chat with the missing script and waits for the first message
 * to leave the unread status. After a further second, it asserts that nothing was recorded, and
 * the finally block puts the original handler back.
 */
package com.prirero.android.fragments;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNull;

/** NAV-CONVERSATION: a read receipt that cannot be stored does not crash the app. */
@Config(qualifiers = "h1000dp")
public class ConversationReadReceiptErrorTest extends AppTest {

    @Test
    public void aReadReceiptThatCannotBeStoredLeavesTheAppRunning() throws Exception {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught throwables on any thread now go to this handler, which keeps them for the
        // assertion instead of letting them end the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
            // The nav's read receipt script is not among the event's scripts.
            tapLinkInHome(activity, "prirero://shownav?{\"_id\":\"nav-chat\",\"actions\":{\"mark_message_as_read\":{\"js_path\":\"scripts/none.js\"}}}");
            waitFor(() -> fragment(activity, "nav-chat") != null && rows(activity).getChildCount() == 4);
            ConversationAdapter adapter = (ConversationAdapter) rows(activity).getAdapter();
            // Row 1 is the first message, and its status leaving UNREAD_VALUE shows that the
            // mark-read path has run.
            waitFor(() -> !ConversationAdapter.UNREAD_VALUE.equals(adapter.getItem(1).status));
            // The pause gives a failure of the receipt store time to surface on a background
            // thread before the check.
            SystemClock.sleep(1000);
            assertNull(crash.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
    }

    private static RecyclerView rows(PrireRoActivity activity) {
        return fragment(activity, "nav-chat").getView().findViewById(R.id.list);
    }
}
