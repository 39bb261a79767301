/*
 * Taps the list's filter chips by their text. Past leaves only the past event with no category
 * header, and All brings back both headers, each followed by its event.
 */
package com.prirero.android.fragments;

import com.prirero.android.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/** EVL-FILTER: the filter chips keep the events of one time status, without headers. */
public class EventListFilterTest extends EventListAppTest {

    @Test
    public void chipsKeepOneTimeStatusWithoutHeaders() throws Exception {
        launch();
        signIn("alice@example.com", "Alice-pass-18");
        clickText(view("events", R.id.filterControls), "Past");
        // A single row shows that headers are dropped while a status filter is on.
        waitFor(() -> rows().equals(Collections.singletonList("Design workshop")));
        clickText(view("events", R.id.filterControls), "All");
        waitFor(() -> rows().equals(Arrays.asList("Conferences", "AW18 Summit", "Workshops", "Design workshop")));
    }
}
