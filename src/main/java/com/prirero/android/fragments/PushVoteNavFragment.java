/*
 * Shows a push vote screen in one of three modes read from the first item of the nav doc's source:
 * a waiting screen, a question to vote on, or results drawn as a bar or pie chart. loadData
 * converts that raw item, which holds script-engine objects, into a mode and a Bundle of PARAM_
 * values and hands both to the view; reloads repeat the same path. In question mode, a tap on an
 * option goes to castVote, which applies the vote limit, runs the send_vote script and tracks the
 * chosen options. In result mode, the toolbar offers a toggle between the two chart types.
 */
package com.prirero.android.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.helpers.ViewHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.models.voting.VotingOption;
import com.prirero.android.ui.views.PushVoteFragmentView;
import com.prirero.android.ui.views.voting.BarChart;
import com.prirero.android.ui.views.voting.Chart;
import com.prirero.android.ui.views.voting.PieChart;

import dagger.android.support.AndroidSupportInjection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;

import timber.log.Timber;

public class PushVoteNavFragment extends NavFragment<NavDoc, PushVoteFragmentView> {

    /**
     * Keys read from the source item; the value under KEY_ACTIONS holds script actions under
     * KEY_ACTION_SEND_VOTE and KEY_ACTION_WAITING.
     */
    public static final String KEY_ACTIONS = "actions";
    public static final String KEY_ACTION_SEND_VOTE = "send_vote";
    public static final String KEY_MODE = "mode";
    public static final String KEY_WAITING_IMAGE_URL = "image_url";
    public static final String KEY_WAITING_BUTTON_TITLE = "button_title";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_CHART_TYPE = "chart_result_style";
    public static final String KEY_ACTION_WAITING = "waiting";
    public static final String KEY_OPTIONS = "options";
    public static final String KEY_MAX_VOTES = "max_votes";

    /**
     * Keys of the Bundle that loadData builds and passes to the view's show method.
     */
    public static final String PARAM_VOTING_QUESTION_TITLE = "questionTitle";
    public static final String PARAM_VOTING_QUESTION_HINT = "questionSubtitle";
    public static final String PARAM_VOTING_OPTIONS_LIST = "optionsList";
    public static final String PARAM_VOTING_MAX_VOTES = "maxVotes";
    public static final String PARAM_WAITING_ACTION = "waitingAction";
    public static final String PARAM_WAITING_IMAGE_URL = "waitingImageUrl";
    public static final String PARAM_WAITING_BUTTON_TEXT = "waitingButtonText";
    public static final String PARAM_WAITING_TITLE = "waitingTitle";

    private PushVoteFragmentView view;
    /**
     * Null until data loads, or when the source's mode string matches no Mode.
     */
    private Mode mode;
    /**
     * Chart used for results; it stays BAR unless the source names another type.
     */
    private ChartType chartType = ChartType.BAR;
    /**
     * Built afresh by each load; castVote also reads the vote limit from it.
     */
    private Bundle params;

    /**
     * Script run for each vote; it is left unset when the question defines no actions.
     */
    private AppScriptInfo sendVoteAction;

    /**
     * Options chosen so far, each paired with its adapter position so that its row can be
     * refreshed when it is deselected.
     */
    private List<Pair<VotingOption, Integer>> selectedOptions = new ArrayList<>();

    @Inject
    ObjectMapper mapper;


    public enum ChartType {
        BAR("bar"),
        PIE("pie");

        private String value;

        ChartType(String value) {
            this.value = value;
        }

        /**
         * Matching ignores case, so "Pie" and "PIE" both give PIE; an unknown or null value gives
         * null.
         */
        public static ChartType fromValue(String value) {
            for (ChartType type : ChartType.values()) {
                if (type.value.equalsIgnoreCase(value)) {
                    return type;
                }
            }

            return null;
        }
    }

    public enum Mode {
        WAITING("waiting"),
        QUESTION("question"),
        RESULT("results");

        private String value;

        Mode(String value) {
            this.value = value;
        }

        /**
         * Matching is case-sensitive against lowercase strings, so "results" gives RESULT but
         * "Results" or "result" give null.
         */
        public static Mode fromValue(String value) {
            for (Mode mode : Mode.values()) {
                if (mode.value.equals(value)) return mode;
            }
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the mapper used by loadData is set by the time
        // the view is created.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup inflatedView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_push_vote);
        // The view starts in a loading state, and castVote is passed as the handler for option
        // taps.
        view = new PushVoteFragmentView(this, getNavDoc(), inflatedView, this::castVote);
        view.setLoading(true);
        loadData();

        return view.getView();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // redraw the bar chart after the configuration change
        if (mode == Mode.RESULT && chartType == ChartType.BAR) {
            // Only bar-chart results are redrawn, 250 ms later through the view's message queue;
            // pie charts and other modes are left as they are.
            view.getView().postDelayed(() -> {
                view.setChartType(ChartType.BAR);
            }, 250);
        }
    }

    private void loadData() {
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> sourceItems) {
                // Only the first source item is read; an empty source shows nothing.
                Map<String, Object> data = sourceItems.isEmpty() ? null : sourceItems.get(0);

                if (data != null) {
                    params = new Bundle();
                    // Any exception while reading the item, such as a value of an unexpected type,
                    // is logged by the catch below, and whatever was read before it is kept.
                    try {
                        mode = Mode.fromValue((String) data.get(KEY_MODE));

                        switch (mode) {
                            case WAITING:
                                if (data.get(KEY_TITLE) != null) {
                                    params.putString(PARAM_WAITING_TITLE, org.mozilla.javascript.Context.toString(data.get(KEY_TITLE)));
                                }
                                if (data.get(KEY_WAITING_IMAGE_URL) != null) {
                                    params.putString(PARAM_WAITING_IMAGE_URL, org.mozilla.javascript.Context.toString(data.get(KEY_WAITING_IMAGE_URL)));
                                }
                                if (data.get(KEY_WAITING_BUTTON_TITLE) != null) {
                                    params.putString(PARAM_WAITING_BUTTON_TEXT, org.mozilla.javascript.Context.toString(data.get(KEY_WAITING_BUTTON_TITLE)));
                                }
                                // The waiting action is taken from the script object under
                                // KEY_ACTIONS and converted by Jackson into an AppScriptInfo.
                                params.putSerializable(PARAM_WAITING_ACTION, mapper.convertValue(((NativeObject) data.get(KEY_ACTIONS)).get(KEY_ACTION_WAITING), AppScriptInfo.class));

                                break;
                            case QUESTION:
                                if (data.get(KEY_ACTIONS) != null) {
                                    // Only question mode reads the send_vote action; through the
                                    // fall-through, both modes share the rest of the reading.
                                    sendVoteAction = mapper.convertValue(((NativeObject) data.get(KEY_ACTIONS)).get(KEY_ACTION_SEND_VOTE), AppScriptInfo.class);
                                }
                                // falls through to read the question data

                            case RESULT:
                                if (data.get(KEY_TITLE) != null) {
                                    // The question title and description are cast directly, so
                                    // they must already be Java strings, whereas the waiting
                                    // fields go through the script engine's toString.
                                    params.putString(PARAM_VOTING_QUESTION_TITLE, (String) data.get(KEY_TITLE));
                                }
                                if (data.get(KEY_DESCRIPTION) != null) {
                                    params.putString(PARAM_VOTING_QUESTION_HINT, (String) data.get(KEY_DESCRIPTION));
                                }
                                // Each entry of the script array is converted by Jackson into a
                                // VotingOption, keeping the source order.
                                NativeArray optionsArray = (NativeArray) data.get(KEY_OPTIONS);
                                ArrayList<VotingOption> votingOptions = new ArrayList<>();
                                for (Object option: optionsArray) {
                                    votingOptions.add(mapper.convertValue(option, VotingOption.class));
                                }
                                params.putSerializable(PARAM_VOTING_OPTIONS_LIST, votingOptions);
                                // max_votes must be an Integer. Otherwise the cast throws and the
                                // chart type below is never read. Without it, castVote allows one vote.
                                if (data.get(KEY_MAX_VOTES) != null) {
                                    params.putInt(PARAM_VOTING_MAX_VOTES, (Integer) data.get(KEY_MAX_VOTES));
                                }

                                if (data.get(KEY_CHART_TYPE) != null) {
                                    // setChartType updates the view and rebuilds the menu; mode
                                    // was already set above, so the toggle appears in result mode.
                                    setChartType(ChartType.fromValue(org.mozilla.javascript.Context.toString(data.get(KEY_CHART_TYPE))));
                                }


                                break;
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }


                    // Results are applied only once a view exists.
                    if (view != null) {

                        // A new question load starts with no chosen options, so earlier picks do
                        // not count against the vote limit.
                        if (mode == Mode.QUESTION) {
                            selectedOptions.clear();
                        }
                        onDataLoaded(mode, params);

                        view.themeViews();
                    }
                }
            }

            @Override
            public void onError() {

            }
        });
    }

    private void onDataLoaded(Mode mode, Bundle params) {
        // Stores the mode, ends loading and rebuilds the toolbar menu before the view shows the
        // mode's content from the Bundle.
        this.mode = mode;

        view.setLoading(false);

        setNavMenu();

        if (mode == Mode.RESULT) {
            ArrayList<VotingOption> options = (ArrayList<VotingOption>) params.getSerializable(PARAM_VOTING_OPTIONS_LIST);
            params.putSerializable(PARAM_VOTING_OPTIONS_LIST, options);
        }
        view.show(mode, params);
    }

    private void setChartType(ChartType chartType) {
        this.chartType = chartType;
        view.setChartType(chartType);

        setNavMenu();
    }

    @Override
    protected void onReloadTriggered() {
        loadData();
    }

    @Override
    public void setNavMenu() {
        Menu menu = getFragmentToolbar().getMenu();
        // The menu is rebuilt on each call. Only result mode gets the chart toggle, and its icon
        // shows the chart it would switch to, e.g. the bar icon while the pie chart is shown.
        menu.clear();
        if (mode == Mode.RESULT) {
            MenuItem changeChart = menu.add(0, 0, 1, "Change chart type");
            changeChart.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            changeChart.setActionView(ViewHelper.getNavigationIcon(getActivity(), chartType == ChartType.PIE ? R.drawable.vector_chart_bar : R.drawable.vector_chart_pie, "Change Chart Type"));
            changeChart.getActionView().setOnClickListener(v -> {
                // Flips between the two types; setChartType calls back into setNavMenu, so the
                // icon flips as well.
                setChartType(chartType == ChartType.BAR ? ChartType.PIE : ChartType.BAR);
            });
        }
    }

    /**
     * Returns a new chart view for the current chart type.
     */
    public Chart getDefaultChartType() {
        Chart chart = null;
        switch (chartType) {
            case BAR:
                chart = new BarChart(getContext());
                break;
            case PIE:
                chart = new PieChart(getContext());
                break;
        }
        return chart;
    }

    protected void castVote(VotingOption vote, int adapterPosition) {

        // An option counts as chosen when its server value equals that of a stored pair.
        boolean voteAlreadySelected = false;
        for (Pair<VotingOption, Integer> pair : selectedOptions) {
            if (pair.first.getServerValue() == vote.getServerValue()) {

                //this option is already selected
                voteAlreadySelected = true;
                break;
            }
        }
        // Without a max_votes value the limit is one; a limit of zero means no limit.
        int maxVotes = params.getInt(PARAM_VOTING_MAX_VOTES,1);

        //if it was not already selected, check for number of voted and maxVotes
        if (maxVotes == 1 || (maxVotes == 0 || selectedOptions.size() < maxVotes) && !voteAlreadySelected) {
            // For a limit of one, this skips a tap on the option already chosen, so tapping it
            // again never deselects it.
            if (maxVotes != 1 || !voteAlreadySelected) {
                // The row shows loading until the script answers.
                vote.setLoading(true);
                view.refreshAdapter(adapterPosition);

                if (sendVoteAction != null) {
                    AsExecutor asExecutor = AsExecutor.getInstance();
                    try {
                        // The params are copied so the action's own map is not modified. "option"
                        // is added to them, or alone when the action defines none.
                        Map<String, Object> params = sendVoteAction.getParams() != null
                                ? new HashMap<>(sendVoteAction.getParams()) : new HashMap<>();
                        params.put("option", vote.getServerValue());
                        String scriptSource = AppScripts.INSTANCE.getJsSourceCode(sendVoteAction.getJsPath());
                        asExecutor.runScript(scriptSource, params, sendVoteAction.getJsPath(),  new OnScriptExecutedCallBack() {
                            @Override
                            public void onSuccessResult(Object resultObj) {
                                // Both callbacks post through the view, so option state and the
                                // list change on the UI thread.
                                view.getView().post(() -> {
                                    vote.setLoading(false);
                                    vote.setSelected(true);
                                    // With a limit of one, the earlier choice is unselected and
                                    // removed, so the list keeps a single pair.
                                    if (maxVotes == 1 && !selectedOptions.isEmpty()) {
                                        selectedOptions.get(0).first.setSelected(false);
                                        view.refreshAdapter(selectedOptions.get(0).second);
                                        selectedOptions.remove(0);
                                    }
                                    // The pair is added only after the script succeeds, so a
                                    // failed vote leaves the selection unchanged.
                                    selectedOptions.add(new Pair(vote, adapterPosition));
                                    view.refreshAdapter(adapterPosition);
                                });
                            }

                            @Override
                            public void onErrorResult(Throwable error) {
                                // On failure, only the loading state is cleared.
                                view.getView().post(() -> {
                                    vote.setLoading(false);
                                    view.refreshAdapter(adapterPosition);
                                });
                            }
                        });
                    } catch (IOException e) {
                        // If the script source cannot be read, the loading state is undone
                        // straight away.
                        e.printStackTrace();
                        vote.setLoading(false);
                        view.refreshAdapter(adapterPosition);
                    }
                }

            }
        }
    }

    /**
     * Callback for an option tap with its adapter position; the signature matches castVote.
     */
    public interface Voting {
        void onOptionSelected(VotingOption option, int adapterPosition);
    }
}
