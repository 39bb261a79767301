/*
 * Walks through the chat screen in order: it checks the rows and their layout directions and the
 * read receipt written to the cache. It then sends a reply and receives a mail broadcast. Next it
 * checks the mail_status receipt used when no read script is set, and finally a data source whose
 * script returns null. The static helpers addScript and cached are shared with other tests in the
 * package. cached reads the scripts cache and turns a missing key into an empty string.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.functions.RxCache;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.views.ActionEditTextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * NAV-CONVERSATION: the chat shows the conversation's messages and notes, sends, marks read and
 * follows changes.
 */
@Config(qualifiers = "h1000dp")
public class ConversationNavFragmentTest extends AppTest {

    @Test
    public void chatShowsSendsMarksReadAndReloads() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-chat");
        waitFor(() -> fragment(activity, "nav-chat") != null && rows(activity).getChildCount() == 4);
        RecyclerView list = rows(activity);
        // Row 0 is a date header. Row 1 is another member's message, with sender name and body
        // joined by a newline.
        assertEquals("Monday 3 March", body(list, 0).getText().toString());
        assertEquals("Carol Dubois\nWelcome to the speakers' room!", body(list, 1).getText().toString());
        // Row 1, from another member, lays out left to right, and row 2, the user's own message,
        // right to left. Row 3 is a join notice.
        assertEquals(View.LAYOUT_DIRECTION_LTR, list.getChildAt(1).getLayoutDirection());
        assertEquals(View.LAYOUT_DIRECTION_RTL, list.getChildAt(2).getLayoutDirection());
        assertEquals("10:23", ((TextView) list.getChildAt(2).findViewById(R.id.time)).getText().toString());
        assertEquals("Bob joined", body(list, 3).getText().toString());

        // Opening the chat marks the first mail read, and the read script stores the conversation
        // id under read.mail-1.
        waitFor(() -> "conv-speakers".equals(cached("read.mail-1")));

        ActionEditTextView reply = activity.findViewById(R.id.action_edit_text);
        // Child 1 of the reply view is the send button. It is disabled while the text is empty and
        // enabled once text is typed.
        assertFalse(((ViewGroup) reply).getChildAt(1).isEnabled());
        reply.setText("On my way");
        assertTrue(((ViewGroup) reply).getChildAt(1).isEnabled());
        ((ViewGroup) reply).getChildAt(1).performClick();
        ConversationAdapter adapter = (ConversationAdapter) list.getAdapter();
        // The reply appears at index 4 flagged as sending before it is stored. The wait then needs
        // the flag cleared and a fifth row.
        assertTrue(adapter.getItem(4).sending);
        waitFor(() -> !adapter.getItem(4).sending && list.getChildCount() == 5);
        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
        List<Map<String, Object>> sent = db.query(singletonMap("body", "On my way"));
        // The stored reply points to the last earlier mail through previous and carries the
        // conversation id. Afterwards the field is cleared and child 0 is enabled again.
        assertEquals("mail-3", sent.get(0).get("previous"));
        assertEquals("conv-speakers", sent.get(0).get("conversation_id"));
        assertEquals("", reply.getText());
        assertTrue(((ViewGroup) reply).getChildAt(0).isEnabled());

        HashMap<String, Object> incoming = new HashMap<>();
        incoming.put("_id", "mail-5");
        incoming.put("fp_type", "mail");
        incoming.put("body", "Great");
        incoming.put("fp_owner", "p-carol");
        incoming.put("timestamp", 1904100000L);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(BaseAppReloadReceiver.ACTION_APP_RELOAD).putExtra(AppReloadReceiver.EXTRA_DOCUMENT, incoming));
        // Six items in all: the four initial rows, the sent reply and the broadcast mail.
        waitFor(() -> list.getAdapter().getItemCount() == 6);

        // Without a markMessageAsRead script the receipt is a mail_status document (the same nav
        // opened again within a second would count as a repeat).
        SystemClock.sleep(1000);
        tapLinkInHome(activity, "prirero://shownav?{\"_id\":\"nav-chat\",\"actions\":{}}");
        // receipts counts documents whose parent_mail is mail-1, so reopening the nav must write
        // exactly one receipt document.
        waitFor(() -> receipts(db, "mail-1") == 1);

        // a conversation whose script source gives no list (then notes that it ran) shows no rows
        addScript("scripts/no_mail.js", "function(context, params, done){ done(null); context.cache.put('no_mail', 'ran'); }");
        // The inline nav points its data source at the new script, which calls done(null) and then
        // writes a marker. Waiting for the marker and idling the main looper lets the fragment
        // handle the null result before the adapter is expected to be empty.
        tapLinkInHome(activity, "prirero://shownav?{\"_id\":\"nav-quiet\",\"nav\":\"conversation_nav\",\"ds_context\":{\"conversation_id\":\"conv-quiet\"},"
                + "\"data_source\":{\"source\":{\"js_path\":\"scripts/no_mail.js\"}}}");
        waitFor(() -> "ran".equals(cached("no_mail")));
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((RecyclerView) fragment(activity, "nav-quiet").getView().findViewById(R.id.list)).getAdapter().getItemCount());
    }

    /** Adds a script to the active event's app scripts. */
    @SuppressWarnings("unchecked")
    static void addScript(String path, String source) throws Exception {
        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
        // The app scripts document keeps its sources in a map keyed by path. The new entry is
        // added and the whole document is written back, so navs can load the script by that path.
        Map<String, Object> scripts = db.get(Map.class, PrireRoEvent.APP_SCRIPTS_ID);
        ((Map<String, Object>) scripts.get("sources")).put(path, source);
        db.create(scripts);
    }

    private static RecyclerView rows(PrireRoActivity activity) {
        return fragment(activity, "nav-chat").getView().findViewById(R.id.list);
    }

    private static TextView body(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.body);
    }

    static Object cached(String key) {
        // onErrorReturnItem("") turns a failed read of a missing key into an empty string, so
        // callers can compare or call toString without a null. blockingGet waits for the read to
        // finish.
        return RxCache.Scripts.INSTANCE.getCacheProvider(key).read().onErrorReturnItem("").blockingGet();
    }

    private static int receipts(PrireRoDatabase db, String mail) {
        // A query exception is rethrown as an unchecked AssertionError, so the helper declares no
        // checked exception and the test still fails with the cause.
        try {
            return db.query(singletonMap("parent_mail", mail)).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
