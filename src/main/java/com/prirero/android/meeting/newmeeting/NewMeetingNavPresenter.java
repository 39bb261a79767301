/*
 * Drives a new-meeting form: it fills the participant autocomplete either from one full
 * participant load or from debounced server searches, and builds duration suggestions on a
 * background thread. Title, location, notes, picked date and time, duration and selected
 * recipients are kept in fields, and every change to a required value re-checks whether the create
 * button may be enabled. Picking a date is two steps: onDatePicked stores the day, then
 * onTimePicked combines it with the hour and minute. Pressing create checks connectivity, builds a
 * payload map and runs a script action whose callbacks are posted to the main-thread handler,
 * either to close the screen or to restore the button.
 */
package com.prirero.android.meeting.newmeeting;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.prirero.android.R;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.helpers.NetworkHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.MeetingNavDoc;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.ui.views.PrireRoEditText;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import org.joda.time.DateTime;

import timber.log.Timber;

public class NewMeetingNavPresenter extends NavFragmentView<MeetingNavDoc, NewMeetingNavUi> {

    /**
     * Debounce window for server searches: a query is sent only after typing pauses for 1000 ms.
     */
    private static final long SEARCH_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    private ArrayAdapter<Recipient> recipientAdapter;

    private ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter;

    private NewMeetingViewHolder mHolder;

    /**
     * Chosen recipients, in the order they were added; addRecipient's id check keeps duplicates
     * out. This list drives button enablement and the payload's participant ids.
     */
    private List<Recipient> selectedRecipients = new ArrayList<>();

    private String meetingTitle;

    private String meetingLocation;

    private String meetingNotes;

    /**
     * Zero means no time has been picked yet; isMeetingTimeSet relies on that.
     */
    private long dateTimePickedInMillis;

    private int buttonBackgroundColor;

    /**
     * Zero means no duration chosen; isMeetingDurationSet relies on that.
     */
    private int meetingDuration;

    /**
     * Held 1-based as Joda expects, already shifted from the picker's 0-based value in
     * onDatePicked.
     */
    private int monthPicked;

    private int yearPicked;

    private int dayPicked;

    /**
     * Token of the last server search that completed. It is cleared before each new request, so a
     * cancelled request never leaves a stale value behind.
     */
    private String lastServerSearch;

    /**
     * The search still running, if any; it is cancelled before a new one starts or when a new
     * token arrives.
     */
    private SearchExecutor currentTask;

    /**
     * Bound to the main looper, so work posted here from background threads or script callbacks
     * touches adapters and views on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    public NewMeetingNavPresenter(NewMeetingNavUi frg, MeetingNavDoc navDoc, View view,
                                  ArrayAdapter<Recipient> recipientAdapter, ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter) {
        super(frg, navDoc, view);
        this.recipientAdapter = recipientAdapter;
        this.durationsAdapter = durationsAdapter;

        // The holder attaches recipientAdapter to the participant field, so the adapter must exist
        // before this point.
        mHolder = new NewMeetingViewHolder(view, recipientAdapter);
        themeViews();
    }

    public void init() {
        // Chooses how participants are sourced, then fills the duration suggestions; the two are
        // independent.
        initParticipantsList();
        loadTimeDurationOptions();
    }

    @VisibleForTesting
    public void initParticipantsList() {
        // Search-on-demand nav docs query the server as the user types; other nav docs load the
        // whole participant list once.
        if (!getNavDoc().isSearchOnDemand()) {
            loadParticipants();
        } else {
            searchParticipantOnServer();
        }
    }

    @SuppressLint("CheckResult")
    @VisibleForTesting
    public void searchParticipantOnServer() {
        PrireRoEditText recipientsView = mHolder.participantsContainerView;
        // Empty text is dropped before the debounce, and the active-UI check drops results that
        // arrive after the screen is gone. Debounce emits on RxJava's computation scheduler, so
        // observeOn moves the search back to the main thread. Typing "a", "an", "ann" within one
        // second yields a single search for "ann".
        RxTextView.textChanges(recipientsView.getEditText())
                .filter(t -> !TextUtils.isEmpty(t))
                .debounce(SEARCH_DELAY_MILLIS, TimeUnit.MILLISECONDS)
                .filter(t -> getUi().isActive())
                .observeOn(AndroidSchedulers.mainThread())
                .map(Object::toString).subscribe(this::performSearchOnServer);
    }

    @SuppressLint("NewApi")
    protected void loadTimeDurationOptions() {
        // Skipped when the adapter already has entries, so a second init does not add the
        // durations twice.
        if (durationsAdapter.getCount() == 0) {
            Runnable loadSuggestion = () -> {
                NavDoc durationList = getNavDoc().getDurationsList();
                // The raw cast assumes the duration data source holds a list of string-keyed maps.
                List<Map<String, Object>> durations = (List) durationList.getDataSource().getSource();
                // Collecting an ordered parallel stream keeps the source order of durations in the
                // resulting list.
                List<NewMeetingNavUi.SuggestionItem> suggestionItems = StreamSupport.parallelStream(durations)
                        .map(duration -> new NewMeetingNavUi.SuggestionItem(duration, durationList.getMustacheTemplates()))
                        .collect(Collectors.toList());
                // The adapter is filled on the main thread, where its list view reads it.
                mainHandler.post(() -> durationsAdapter.addAll(suggestionItems));
            };
            new Thread(loadSuggestion).start();
        }
    }

    @VisibleForTesting
    @Override
    public NewMeetingViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        // The create button is disabled before recipients are restored, so the check run by each
        // restored recipient has the last word.
        setFormHints(TrHelper.getInstance());
        setFormTexts(TrHelper.getInstance());
        setAutoCompleteFieldMinNumOfCharToType();
        getUi().disableCreateMeetingButton();
        restoreRecipients();
    }

    @VisibleForTesting
    public void setFormHints(TrHelper trHelper) {
        // Each hint is a bundled translation key looked up through the given helper; tests can
        // pass their own helper.
        mHolder.titleTextInput.setHint(trHelper.findBundled("newmeeting_nav.title_placeholder"));
        mHolder.participantsContainerView.setHint(trHelper.findBundled("newmeeting_nav.participants_placeholder"));
        mHolder.locationTextInput.setHint(trHelper.findBundled("newmeeting_nav.location_placeholder"));
        mHolder.dateTextInput.setHint(trHelper.findBundled("newmeeting_nav.date"));
        mHolder.durationTextInput.setHint(trHelper.findBundled("newmeeting_nav.duration"));
        mHolder.notesTextInput.setHint(trHelper.findBundled("newmeeting_nav.notes_placeholder"));
    }

    @VisibleForTesting
    public void setFormTexts(TrHelper trHelper) {
        mHolder.createButtonLabel.setText(trHelper.findBundled("newmeeting_nav.create_meeting"));
    }

    @VisibleForTesting
    public void setAutoCompleteFieldMinNumOfCharToType() {
        // The suggestion dropdown opens after a single typed character.
        mHolder.participantsContainerView.setThreshold(1);
    }

    @VisibleForTesting
    public void restoreRecipients() {
        // A null list means nobody was invited; each entry goes through addRecipient, so the
        // active person and duplicates are filtered as in manual selection.
        List<Map<String, Object>> allRecipients = getNavDoc().getInvitedParticipants();
        if (allRecipients != null) {
            for (Map<String, Object> recipientData : allRecipients) {
                Recipient recipient = new Recipient(recipientData, getNavDoc().getMustacheTemplates());
                addRecipient(recipient);
            }
        }
    }

    public void addRecipient(Recipient recipient) {
        // The active person cannot invite themselves, and an id already selected is ignored, so
        // adding twice has no effect.
        if (!recipient.getId().equals(mApp.getActiveEvent().getPersonId())
                && !getSelectedRecipientIds().contains(recipient.getId())) {
            ViewGroup newRecipientRowView = createRecipientRowView(recipient);
            addRecipientRowViewListeners(newRecipientRowView);
            updateAutocompleteField(newRecipientRowView);
            selectedRecipients.add(recipient);
            // Removing the recipient from the adapter stops it being offered again; this relies on
            // Recipient equality.
            recipientAdapter.remove(recipient);
            enableOrDisableCreateMeetingButton();
        }
    }

    @VisibleForTesting
    public ViewGroup createRecipientRowView(Recipient recipient) {
        // The parent supplies layout params only; the row is attached later by
        // updateAutocompleteField.
        ViewGroup newRecipientRowView = (ViewGroup) LayoutInflater.from(mApp).inflate(R.layout.selected_participant_row, mHolder.participantsContainerView, false);
        ((TextView) newRecipientRowView.findViewById(R.id.text)).setText(recipient.getToken());
        // The tag carries the recipient so the remove listener can recover it without extra state.
        newRecipientRowView.setTag(recipient);

        return newRecipientRowView;
    }

    @VisibleForTesting
    public void addRecipientRowViewListeners(ViewGroup recipientRowView) {
        // Undoes addRecipient: the recipient leaves the selection, returns to the end of the
        // adapter, loses its row and the button is re-checked.
        recipientRowView.findViewById(R.id.icon).setOnClickListener(view -> {
            Recipient removedRecipient = (Recipient) recipientRowView.getTag();
            selectedRecipients.remove(removedRecipient);
            recipientAdapter.add(removedRecipient);
            mHolder.participantsContainerView.removeViewFromContainer(recipientRowView);
            enableOrDisableCreateMeetingButton();
        });
    }

    @VisibleForTesting
    public void updateAutocompleteField(ViewGroup newRecipientRowView) {
        // Index 0 puts the newest chip first, and clearing the text removes the query that found
        // this recipient.
        mHolder.participantsContainerView.addViewToContainer(newRecipientRowView, 0);
        mHolder.participantsContainerView.setText("");
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeCreateMeetingButton();
    }

    @SuppressLint("CheckResult")
    private void themeCreateMeetingButton() {
        themeHelper.getContainerTheme()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventTheme -> {
                    // The button colour is taken from the events-list nav bar background of the
                    // container theme, with a fixed fallback passed to themeHelper.parseColor.
                    String buttonColorAsString = eventTheme.getNav("eventslist_nav").path("navigation_bar").path("background_color").asText();
                    // Only stored here; it is applied when enableCreateMeetingButton is called.
                    // Until the theme emits, the value stays 0.
                    buttonBackgroundColor = themeHelper.parseColor(buttonColorAsString, Color.parseColor("#FFFB4F15"));
                });
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
    }

    @VisibleForTesting
    public void loadParticipants() {
        // The progress bar is hidden only inside onSourceLoaded.
        showProgressBar();
        final String activePersonId = getActivePersonId();
        getNavDoc().getParticipants().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> targetAudiencePersonalData) {
                // The adapter is cleared first so a reload replaces the entries, and the active
                // person and already chosen recipients are skipped.
                recipientAdapter.clear();
                for (Map<String, Object> targetPersonData : targetAudiencePersonalData) {
                    Recipient recipient = new Recipient(targetPersonData, getNavDoc().getParticipants().getMustacheTemplates());
                    if (!activePersonId.equals(recipient.getId()) && !getSelectedRecipientIds().contains(recipient.getId())) {
                        recipientAdapter.add(recipient);
                    }
                }

                hideProgressBar();
            }
        });
    }

    @VisibleForTesting
    public String getActivePersonId() {
        return mApp.getActiveEvent().getActivatedPerson().getId();
    }

    @VisibleForTesting
    public void performSearchOnServer(String token) {
        // Cancelling the running search first means an older, slower query cannot overwrite
        // results for the newer token.
        if (!TextUtils.isEmpty(token)) {
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }
            // When StringUtils.contains(token, lastServerSearch) holds, no request is made and the
            // adapter keeps the results of the last completed search.
            if (!StringUtils.contains(token, lastServerSearch)) {
                lastServerSearch = null;
                currentTask = new SearchExecutor(getNavDoc().getDataSource()) {
                    @Override
                    protected void onDone(List<Map<String, Object>> result) {
                        // Results replace the adapter's contents; already selected recipients are
                        // skipped, but unlike loadParticipants the active person is not filtered
                        // here.
                        recipientAdapter.clear();
                        for (Map<String, Object> targetPersonData : result) {
                            Recipient recipient = new Recipient(targetPersonData, getNavDoc().getMustacheTemplates());
                            if (!getSelectedRecipientIds().contains(recipient.getId())) {
                                recipientAdapter.add(recipient);
                            }
                        }
                        recipientAdapter.notifyDataSetChanged();
                        mHolder.participantsContainerView.showDropDown();
                        // Recorded only on success, so the next token is compared against a search
                        // that really filled the adapter.
                        lastServerSearch = token;
                    }
                };
                currentTask.execute(token);
            }
        }
    }

    @VisibleForTesting
    public Set<String> getSelectedRecipientIds() {
        // Built anew on each call, so it always reflects the current selection; callers inside
        // loops rebuild it for every item.
        Set<String> ids = new HashSet<>();
        for (Recipient recipient : selectedRecipients) {
            ids.add(recipient.getId());
        }
        return ids;
    }

    public void setDurationText(String textI18n) {
        // Only the label changes here; the number comes from setDurationValue, which must be
        // called first for this re-check to see it.
        mHolder.durationTextInput.getEditText().setText(trHelper.find(textI18n));
        enableOrDisableCreateMeetingButton();
    }

    public void setDurationValue(int meetingDuration) {
        // Does not re-check the button; setDurationText does that afterwards.
        this.meetingDuration = meetingDuration;
    }

    public void durationClicked() {
        getUi().showDurationDialog(durationsAdapter);
    }

    public void dateClicked(DateTime now) {
        int year = now.getYear();
        int month = now.getMonthOfYear();
        int day = now.getDayOfMonth();

        // Joda months run 1 to 12 while the Android date picker expects 0 to 11, so March (3) is
        // passed as 2.
        getUi().showDatePickerDialog(year, (month - 1), day, now.getMillis());
    }

    public void onDatePicked(DateTime now, int yearPicked, int monthPicked, int dayPicked) {
        this.yearPicked = yearPicked;
        // The reverse shift, so picker month 2 is stored as 3.
        this.monthPicked = (monthPicked + 1); //Correctly map joda time date/month; it starts in 1 not 0
        this.dayPicked = dayPicked;

        int hour = now.getHourOfDay();
        int minute = now.getMinuteOfHour();

        // The time picker opens preset to the current hour and minute; the date fields stay
        // pending until onTimePicked.
        getUi().showTimePickerDialog(hour, minute, false);
    }

    public void onTimePicked(int hourPicked, int minutePicked) {
        // Needs onDatePicked first: with the fields still zero, month 0 makes Joda throw. The
        // instant is built in the default time zone.
        DateTime dateAndTimeSelected = new DateTime(yearPicked, monthPicked, dayPicked, hourPicked, minutePicked);
        dateTimePickedInMillis = dateAndTimeSelected.getMillis();

        getUi().showDateAndTime(dateTimePickedInMillis);
        enableOrDisableCreateMeetingButton();
    }

    public void onTitleTextChanged(String meetingTitle) {
        this.meetingTitle = meetingTitle;
        enableOrDisableCreateMeetingButton();
    }

    public void onLocationTextChanged(String meetingLocation) {
        this.meetingLocation = meetingLocation;
        enableOrDisableCreateMeetingButton();
    }

    public void onNotesTextChanged(String meetingNotes) {
        // Notes are optional, so the button is not re-checked.
        this.meetingNotes = meetingNotes;
    }

    @VisibleForTesting
    public void enableOrDisableCreateMeetingButton() {
        // All five required values must be present; notes are not among them.
        if (isMeetingTitleSet() && isParticipantsAdded()
                && isMeetingLocationSet() && isMeetingTimeSet()
                && isMeetingDurationSet()) {
            getUi().enableCreateMeetingButton(buttonBackgroundColor);
        } else {
            getUi().disableCreateMeetingButton();
        }
    }

    @VisibleForTesting
    public boolean isMeetingTitleSet() {
        // A whitespace-only title counts as set.
        return meetingTitle != null && !meetingTitle.isEmpty();
    }

    @VisibleForTesting
    public boolean isParticipantsAdded() {
        // The null check covers a list replaced through setSelectedParticipants.
        return selectedRecipients != null && !selectedRecipients.isEmpty();
    }

    @VisibleForTesting
    public boolean isMeetingLocationSet() {
        return meetingLocation != null && !meetingLocation.isEmpty();
    }

    @VisibleForTesting
    public boolean isMeetingTimeSet() {
        return dateTimePickedInMillis != 0;
    }

    @VisibleForTesting
    public boolean isMeetingDurationSet() {
        return meetingDuration != 0;
    }

    public void buttonClicked() {
        // Offline, only a dialog is shown and the button stays as it is.
        if (!NetworkHelper.isOnline()) {
            getUi().showNoInternetConnectionDialog();
        } else {
            // The button is swapped for a spinner before the asynchronous script runs, which
            // blocks a second press; the failure path swaps them back.
            getUi().hideCreateButton();
            getUi().showCreateProgressBar();
            createMeeting();
        }
    }

    @VisibleForTesting
    public void createMeeting() {
        // The action's parameters are overwritten with the current form values on every attempt.
        AppScriptInfo jsInfo = navDoc.getActions().getCreateMeetingAppScriptAction();
        jsInfo.setParams(createMeetingPayload());
        try {
            AsExecutor.getInstance().runScript(jsInfo, new OnScriptExecutedCallBack() {
                @Override
                public void onSuccessResult(Object resultObj) {
                    // Script callbacks may arrive off the UI thread, so both outcomes are posted
                    // to the main handler.
                    mainHandler.post(() -> onCreateMeetingSuccess());
                }

                @Override
                public void onErrorResult(Throwable error) {
                    mainHandler.post(() -> onCreateMeetingFailed(error.getMessage()));
                }
            });
        } catch (Throwable throwable) {
            // A synchronous failure is handled directly on the calling thread, with the same
            // recovery as a reported error.
            onCreateMeetingFailed(throwable.getMessage());
        }
    }

    @VisibleForTesting
    public void onCreateMeetingSuccess() {
        // The spinner stops and the screen closes.
        getUi().hideCreateProgressBar();
        // The button is not restored on success because the screen is popped from the back stack.
        getUi().showToastMessage(getTrHelper().find("newmeeting_nav.create.success"));
        getUi().getFragmentManager().popBackStack();
    }

    @VisibleForTesting
    public void onCreateMeetingFailed(String message) {
        getUi().hideCreateProgressBar();
        // Restores the button so the user can retry; the message goes only to the log.
        getUi().showCreateButton();

        showLogErrorMessage(message);
    }

    @VisibleForTesting
    public Map<String, Object> createMeetingPayload() {
        Map<String, Object> meetingData = new HashMap<>();

        // Notes may be null, since they are never required.
        meetingData.put("title", meetingTitle);

        ArrayList<String> participantIds = new ArrayList<>();
        for (Recipient recipient : selectedRecipients) {
            participantIds.add(recipient.getId());
        }
        // Ids are listed in selection order.
        meetingData.put("participants", participantIds);

        meetingData.put("location", meetingLocation);
        // The start time is sent in seconds: 90,500 ms becomes 90.
        meetingData.put("start_ts", millisToSec(dateTimePickedInMillis));
        meetingData.put("duration", meetingDuration);
        meetingData.put("notes", meetingNotes);

        return meetingData;
    }

    @VisibleForTesting
    public long millisToSec(long millis) {
        // Integer division truncates toward zero, so 1,999 ms becomes 1 second.
        return millis / 1000L;
    }

    @VisibleForTesting
    public void showLogErrorMessage(String message) {
        Timber.e(message);
    }

    @Deprecated
    @Override
    protected CoreFragment getFragment() {
        // Both deprecated overrides only delegate; getUi is the accessor used in this class.
        return super.getFragment();
    }

    @Deprecated
    @Override
    protected NewMeetingNavUi getNavFragment() {
        return super.getNavFragment();
    }

    private NewMeetingNavUi getUi() {
        // Returns the nav fragment typed as NewMeetingNavUi, used for every UI call here.
        return getNavFragment();
    }

    /************* Test methods ********************/
    @VisibleForTesting
    public String getMeetingTitle() {
        return meetingTitle;
    }

    @VisibleForTesting
    public void setMeetingTitle(String meetingTitle) {
        this.meetingTitle = meetingTitle;
    }

    @VisibleForTesting
    public String getMeetingLocation() {
        return meetingLocation;
    }

    @VisibleForTesting
    public void setMeetingLocation(String meetingLocation) {
        this.meetingLocation = meetingLocation;
    }

    @VisibleForTesting
    public String getMeetingNotes() {
        return meetingNotes;
    }

    @VisibleForTesting
    public void setSelectedParticipants(ArrayList selectedParticipants) {
        // Replaces the list with the caller's own instance, so later changes through either
        // reference are shared.
        this.selectedRecipients = selectedParticipants;
    }

    @VisibleForTesting
    public void setMeetingTime(long dateTimePickedInMillis) {
        this.dateTimePickedInMillis = dateTimePickedInMillis;
    }

    @VisibleForTesting
    public void setMeetingViewHolder(NewMeetingViewHolder newMeetingViewHolder) {
        // Later view access goes to the new holder; its constructor decides whether an adapter is
        // attached.
        this.mHolder = newMeetingViewHolder;
    }

    /**
     * Inner class that resolves the form's views by id once, so the presenter can use them as
     * fields.
     */
    public class NewMeetingViewHolder extends NavFragmentViewHolder {
        public PrireRoEditText titleTextInput;
        public PrireRoEditText participantsContainerView;
        public PrireRoEditText locationTextInput;
        public PrireRoEditText dateTextInput;
        public PrireRoEditText durationTextInput;
        public PrireRoEditText notesTextInput;
        public RelativeLayout createButtonContainer;
        public TextView createButtonLabel;
        public ProgressBar createProgressBar;

        public NewMeetingViewHolder(View view, ArrayAdapter<Recipient> recipientAdapter) {
            super(view);

            titleTextInput = view.findViewById(R.id.titleTextInput);
            participantsContainerView = view.findViewById(R.id.participantsAutoCompleteContainer);
            locationTextInput = view.findViewById(R.id.locationTextInput);
            dateTextInput = view.findViewById(R.id.dateTextInput);
            durationTextInput = view.findViewById(R.id.durationTextInput);
            notesTextInput = view.findViewById(R.id.notesTextInput);
            createButtonContainer = view.findViewById(R.id.createButton);
            createButtonLabel = view.findViewById(R.id.createButtonLabel);
            createProgressBar = view.findViewById(R.id.createProgressBar);

            // A layout without the participant field still builds, but nothing is attached to the
            // autocomplete.
            if (participantsContainerView != null) {
                participantsContainerView.setAdapter(recipientAdapter);
            }
        }
    }
}
