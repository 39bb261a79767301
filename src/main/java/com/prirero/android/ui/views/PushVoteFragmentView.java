/*
 * Renders one push-vote screen into views found by id in the given view group, in a mode chosen by
 * PushVoteNavFragment. show first clears every area that is filled in code, then fills it from a
 * Bundle. WAITING sets the title, an optional image and a button that runs an app script. QUESTION
 * adds one tappable row per option and reports each tap to the Voting callback. Any other non-null
 * mode lists one label per option and draws the fragment's default chart. Rows, labels and charts
 * all read the options field, which each non-waiting show replaces, and refreshAdapter and
 * setChartType act on whatever the last show built.
 */
package com.prirero.android.ui.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.EmptyOnScriptExecutedCallback;
import com.prirero.android.fragments.PushVoteNavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.voting.VotingOption;
import com.prirero.android.ui.views.voting.BarChart;
import com.prirero.android.ui.views.voting.Chart;
import com.prirero.android.ui.views.voting.PieChart;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.prirero.android.fragments.PushVoteNavFragment.*;

/**
 * A push vote: the waiting page (title, image and its action button), the question with one row per
 * option (tapped to vote), or the results chart under one label per option (its title and votes).
 */
public class PushVoteFragmentView extends NavFragmentView<NavDoc, PushVoteNavFragment> {

    private final PushVoteNavFragment.Voting voting;
    private final PushVoteViewHolder holder;
    /**
     * Row click listeners look up this field at tap time, so they always read the most recently
     * shown list.
     */
    private List<VotingOption> options = new ArrayList<>();

    public PushVoteFragmentView(PushVoteNavFragment fragment, NavDoc navDoc, ViewGroup view, PushVoteNavFragment.Voting voting) {
        super(fragment, navDoc, view);
        this.voting = voting;
        holder = new PushVoteViewHolder(view);
    }

    @Override
    public void setupViews() {
        setupToolBar();
    }

    @Override
    public PushVoteViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public void themeViews() {
        themeToolBar();
        Themer.themeTextView("title", holder.title, getNavThemeDirectives());
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showProgressBar();
        } else {
            hideProgressBar();
        }
    }

    @SuppressWarnings("unchecked")
    public void show(Mode mode, Bundle params) {
        // Clearing all three containers first stops rows, labels or a chart from an earlier call
        // from piling up when show runs again.
        holder.options.removeAllViews();
        holder.labels.removeAllViews();
        holder.chart.removeAllViews();
        // The waiting-only views start hidden so they stay gone in the other modes.
        holder.waitingButton.setVisibility(View.GONE);
        holder.waitingImage.setVisibility(View.GONE);
        if (mode == Mode.WAITING) {
            holder.title.setText(params.getString(PARAM_WAITING_TITLE));
            // Clears any hint left over from a question or results screen.
            holder.hint.setText(null);
            if (params.getString(PARAM_WAITING_IMAGE_URL) != null) {
                holder.waitingImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(params.getString(PARAM_WAITING_IMAGE_URL), holder.waitingImage);
            }
            AppScriptInfo action = (AppScriptInfo) params.getSerializable(PARAM_WAITING_ACTION);
            holder.waitingButton.setText(params.getString(PARAM_WAITING_BUTTON_TEXT));
            // The button appears only when an action exists, so the click listener below can only
            // fire with a non-null action.
            holder.waitingButton.setVisibility(action != null ? View.VISIBLE : View.GONE);
            holder.waitingButton.setOnClickListener(v -> {
                EmptyOnScriptExecutedCallback callBack = new EmptyOnScriptExecutedCallback(action.getJsPath());
                try {
                    AsExecutor.getInstance().runScript(action, callBack);
                } catch (IOException e) {
                    // A script that cannot be started is reported through the same callback as a
                    // failed run.
                    callBack.onErrorResult(e);
                }
            });
        } else if (mode != null) {
            holder.title.setText(params.getString(PARAM_VOTING_QUESTION_TITLE));
            holder.hint.setText(params.getString(PARAM_VOTING_QUESTION_HINT));
            options = (List<VotingOption>) params.getSerializable(PARAM_VOTING_OPTIONS_LIST);
            // A missing list becomes empty, so the loops add nothing and the chart has no data to
            // draw.
            if (options == null) {
                options = new ArrayList<>();
            }
            if (mode == Mode.QUESTION) {
                for (int i = 0; i < options.size(); i++) {
                    addOptionRow(i);
                }
            } else {
                for (int i = 0; i < options.size(); i++) {
                    addResultLabel(i);
                }
                // Results mode adds its first chart here, because setChartType only swaps a chart
                // that already exists.
                showChart(getNavFragment().getDefaultChartType());
            }
        }
    }

    private void addOptionRow(int position) {
        TextView row = new TextView(getView().getContext());
        // The padding is in raw pixels, not dp.
        row.setPadding(0, 24, 0, 24);
        // position is captured, and the option is fetched from options at tap time.
        row.setOnClickListener(v -> voting.onOptionSelected(options.get(position), position));
        holder.options.addView(row);
        // The row is added without text, and refreshAdapter fills it in, so the same code labels
        // the row now and after each later state change.
        refreshAdapter(position);
    }

    /** Names the option with its votes, in its colour on the chart. */
    private void addResultLabel(int position) {
        TextView label = new TextView(getView().getContext());
        label.setText(options.get(position).getTitle() + ": " + options.get(position).getVotes());
        // Taking the position modulo the six colours matches the chart's own indexing, so label i
        // shares the colour of bar or slice i. For example, position 7 gets COLORS[1].
        label.setTextColor(Chart.COLORS[position % Chart.COLORS.length]);
        holder.labels.addView(label);
    }

    /** Shows the option's state again: voted (✓) or being sent (…). */
    public void refreshAdapter(int position) {
        // Skips positions that have no row, which is always the case in waiting and results modes.
        // Row i matches option i because show adds rows in option order. A selected option that is
        // still loading reads "Title ✓ …".
        if (position < holder.options.getChildCount()) {
            VotingOption option = options.get(position);
            ((TextView) holder.options.getChildAt(position)).setText(option.getTitle()
                    + (option.isSelected() ? " ✓" : "") + (option.isLoading() ? " …" : ""));
        }
    }

    /** Redraws the results shown as this chart type. */
    public void setChartType(ChartType chartType) {
        // The chart is only replaced while one is showing, that is, in results mode. Any type
        // other than PIE gets a bar chart.
        if (holder.chart.getChildCount() > 0) {
            showChart(chartType == ChartType.PIE ? new PieChart(getView().getContext()) : new BarChart(getView().getContext()));
        }
    }

    private void showChart(Chart chart) {
        // Removing the old chart first keeps at most one chart in the container.
        holder.chart.removeAllViews();
        // The chart receives the same list instance that this view holds.
        chart.setOptions(options);
        holder.chart.addView(chart, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Each view is looked up once by id from the fragment's layout.
     */
    public class PushVoteViewHolder extends NavFragmentViewHolder {
        private final TextView title;
        private final TextView hint;
        private final LinearLayout options;
        private final LinearLayout labels;
        private final ImageView waitingImage;
        private final Button waitingButton;
        private final ViewGroup chart;

        public PushVoteViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.vote_title);
            hint = view.findViewById(R.id.vote_hint);
            options = view.findViewById(R.id.vote_options);
            labels = view.findViewById(R.id.vote_labels);
            waitingImage = view.findViewById(R.id.vote_waiting_image);
            waitingButton = view.findViewById(R.id.vote_waiting_button);
            chart = view.findViewById(R.id.vote_chart);
        }
    }
}
