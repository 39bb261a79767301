/*
 * Opens a vote already in results mode and checks that it first draws a pie chart with one count
 * label per option. The toolbar's first menu item must then switch the chart to bars and back
 * while the labels stay.
 */
package com.prirero.android.fragments;

import android.view.ViewGroup;
import android.widget.TextView;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.R;
import com.prirero.android.ui.views.voting.BarChart;
import com.prirero.android.ui.views.voting.PieChart;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushVoteResultsTest extends AppTest {

    @Test
    public void resultsShowAsTheirChartStyleAndTheToolbarTogglesBarAndPie() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-vote-results");
        // The wait ends only once the chart container holds its single chart view, so the
        // instanceof checks that follow see a drawn chart.
        waitFor(() -> fragment(activity, "nav-vote-results") != null
                && ((ViewGroup) fragment(activity, "nav-vote-results").getView().findViewById(R.id.vote_chart)).getChildCount() == 1);
        PushVoteNavFragment vote = (PushVoteNavFragment) fragment(activity, "nav-vote-results");
        ViewGroup chart = vote.getView().findViewById(R.id.vote_chart);
        assertTrue(chart.getChildAt(0) instanceof PieChart);
        ViewGroup labels = vote.getView().findViewById(R.id.vote_labels);
        assertEquals("Keynote: 3", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("Panel: 1", ((TextView) labels.getChildAt(1)).getText().toString());
        assertEquals("Workshop: 0", ((TextView) labels.getChildAt(2)).getText().toString());

        assertEquals("Change chart type", vote.getFragmentToolbar().getMenu().getItem(0).getTitle());
        // Each click on the item's action view replaces the chart container's single child with
        // the other chart class.
        vote.getFragmentToolbar().getMenu().getItem(0).getActionView().performClick();
        assertTrue(chart.getChildAt(0) instanceof BarChart);
        // The toggle swaps only the chart; all three option labels remain.
        assertEquals(3, labels.getChildCount());
        vote.getFragmentToolbar().getMenu().getItem(0).getActionView().performClick();
        assertTrue(chart.getChildAt(0) instanceof PieChart);
    }
}
