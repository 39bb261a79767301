/*
 * Drives the event list's search bar through the EventListAppTest helpers. After signing in, it
 * opens the search layout, types a query and waits for the visible rows to match. It then taps
 * close twice: the first tap must clear the query and the second must hide the bar.
 */
package com.prirero.android.fragments;

import android.widget.EditText;

import com.prirero.android.R;

import org.junit.Test;

import java.util.Arrays;

/** EVL-SEARCH: the search bar narrows the events to titles or subtitles holding the text, any case. */
public class EventListSearchTest extends EventListAppTest {

    @Test
    public void searchNarrowsToMatchingTitlesOrSubtitlesAndCloseClearsIt() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        view("events", R.id.search).performClick();
        waitFor(() -> view("events", R.id.searchLayout).isShown());

        ((EditText) view("events", R.id.searchText)).setText("TALKS");
        // An upper-case query still matches these rows, which shows the filter ignores case; a
        // second query then replaces the row set.
        waitFor(() -> rows().equals(Arrays.asList("Conferences", "AW18 Summit", "Workshops")));
        ((EditText) view("events", R.id.searchText)).setText("design");
        waitFor(() -> rows().equals(Arrays.asList("Conferences", "Workshops", "Design workshop")));

        // The first close tap only empties the query, bringing back all four rows, while the bar
        // stays; the second tap on the same button hides the layout.
        view("events", R.id.searchClose).performClick();
        waitFor(() -> rows().size() == 4);
        view("events", R.id.searchClose).performClick();
        waitFor(() -> !view("events", R.id.searchLayout).isShown());
    }
}
