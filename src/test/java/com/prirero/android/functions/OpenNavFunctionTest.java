/*
 * Opens navs through prirero links in four ways and checks the fragment class and title each time.
 * The cases are a nav given entirely as JSON in the query, a stored nav whose title the query
 * overrides, a nav added to the event database after start, and an unknown id whose type and title
 * come from the query alone. title reads a fragment's nav document title by tag.
 */
package com.prirero.android.functions;

import android.support.v4.app.FragmentManager;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.fragments.ListNavFragment;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.fragments.NoteNavFragment;
import com.prirero.android.fragments.SearchNavFragment;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class OpenNavFunctionTest extends AppTest {

    @Test
    public void navsOpenFromTheQueryTheCacheAndTheEventDatabase() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        tapLinkInHome(activity, "prirero://shownav?{\"nav\":\"list_nav\",\"title\":\"Linked\"}");
        // The inline nav has no _id, so the test finds it by container rather than by tag.
        waitFor(() -> fragmentManager.findFragmentById(R.id.nav_container) instanceof ListNavFragment);
        assertEquals("Linked", ((NavFragment) fragmentManager.findFragmentById(R.id.nav_container)).getNavDoc().getTitle());
        // Back closes the linked nav so the next link starts from home again.
        activity.onBackPressed();

        tapLinkInHome(activity, "prirero://shownav?_id=nav-newmessage&title=Write");
        waitFor(() -> fragment(activity, "nav-newmessage") instanceof NewMessageNavFragment);
        // The query's title replaces the stored nav's title.
        assertEquals("Write", title(activity, "nav-newmessage"));

        Map<String, Object> late = new HashMap<>();
        late.put("_id", "nav-late");
        late.put("nav", "note_nav");
        late.put("title", "Late");
        // The document is created after the app has started, so opening it shows the lookup
        // reaches the event database and not only the navs loaded at start.
        PrireRoApplication.getInstance().getActiveEvent().getEventDatabase().create(late);
        tapLinkInHome(activity, "prirero://shownav?_id=nav-late");
        waitFor(() -> fragment(activity, "nav-late") instanceof NoteNavFragment);
        assertEquals("Late", title(activity, "nav-late"));

        // No document has this id; the nav type and title in the query are enough to build the
        // fragment.
        tapLinkInHome(activity, "prirero://shownav?_id=nav-missing&nav=search_nav&title=Find");
        waitFor(() -> fragment(activity, "nav-missing") instanceof SearchNavFragment);
        assertEquals("Find", title(activity, "nav-missing"));
    }

    private static String title(PrireRoActivity activity, String tag) {
        return ((NavFragment) fragment(activity, tag)).getNavDoc().getTitle();
    }
}
