/*
 * Builds the new-meeting screen as a fragment that owns almost no logic and acts as the passive
 * view of a presenter. onCreateView creates adapters for recipient suggestions and duration
 * choices and hands them, the inflated layout and the nav document to the presenter. User input
 * then flows in through RxBinding text-change streams and click listeners that forward to
 * presenter methods, and the presenter answers through the show, hide, enable and disable methods
 * here, which reach widgets only via its view holder. The presenter field is set in onCreateView
 * and read by every later method, so the other methods depend on that call having run first.
 */
package com.prirero.android.meeting.newmeeting;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.jakewharton.rxbinding2.widget.RxAutoCompleteTextView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.prirero.android.R;
import com.prirero.android.dialogs.DurationSelectDialog;
import com.prirero.android.dialogs.NoInternetDialog;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.TimeZoneHelper;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.navdoc.MeetingNavDoc;
import com.prirero.android.utils.RenderValues;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class NewMeetingNavUi extends NavFragment<MeetingNavDoc, NewMeetingNavPresenter> implements DurationSelectDialog.DurationSelectDialogListener {
    /**
     * Joda-Time pattern giving abbreviated weekday, two-digit day of month, full month name and
     * 24-hour time, for example "Tue 03 March 09:05" in an English locale.
     */
    public static final String DAYINWEEK_DAYINMONTH_MONTH_HOUR_MINUTE = "EEE dd MMMM HH:mm";

    /**
     * Assigned in onCreateView and null before it, so any method here that reaches the presenter
     * earlier throws a NullPointerException.
     */
    protected NewMeetingNavPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_newmeeting_nav);

        // An ArrayAdapter built with a text view id fills that view in each autocomplete_row with
        // the item's toString; the presenter fills the list.
        ArrayAdapter<Recipient> recipientAdapter = new ArrayAdapter<>(getPrireRoActivity(),
                R.layout.autocomplete_row, R.id.text);

        // Each duration row shows SuggestionItem.toString, which is the translated title or an
        // empty string.
        ArrayAdapter<SuggestionItem> durationsAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);

        presenter = new NewMeetingNavPresenter(this, getNavDoc(),
                view, recipientAdapter, durationsAdapter);

        // init must finish before the fragment returns the view the presenter exposes, since that
        // is the view the host shows.
        presenter.init();

        return presenter.getView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // View setup waits until the host activity has been created. The listeners are added
        // once per view, not at every start.
        presenter.setupViews();
        initListeners();
    }

    @SuppressLint("CheckResult")
    private void initListeners() {
        // skipInitialValue drops the event RxBinding emits on subscription, so the presenter sees
        // only real edits, not the starting text; the returned Disposables are dropped, so these
        // streams last as long as their views.
        RxTextView.afterTextChangeEvents(presenter.getViewHolder().titleTextInput.getEditText()).skipInitialValue()
                .map(input -> input.editable().toString())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> presenter.onTitleTextChanged(text));

        // getItemAtPosition returns the adapter's item at the clicked position, which is cast to
        // Recipient; any error, such as a failed cast, goes to Timber and ends this stream, so
        // later clicks are not forwarded.
        RxAutoCompleteTextView.itemClickEvents(presenter.getViewHolder().participantsContainerView.getEditText())
                .map(event -> (Recipient) event.view().getItemAtPosition(event.position()))
                .subscribe(recipient -> presenter.addRecipient(recipient), Timber::e);

        RxTextView.afterTextChangeEvents(presenter.getViewHolder().locationTextInput.getEditText()).skipInitialValue()
                .map(input -> input.editable().toString())
                .subscribe(text -> presenter.onLocationTextChanged(text));

        RxTextView.afterTextChangeEvents(presenter.getViewHolder().notesTextInput.getEditText()).skipInitialValue()
                .map(input -> input.editable().toString())
                .subscribe(text -> presenter.onNotesTextChanged(text));

        presenter.getViewHolder().createButtonContainer.setOnClickListener(view -> presenter.buttonClicked());

        // The current time is read at click time rather than stored, so the presenter always gets
        // a fresh now.
        presenter.getViewHolder().dateTextInput.setOnClickListener(v -> presenter.dateClicked(DateTime.now()));

        presenter.getViewHolder().durationTextInput.setOnClickListener(view -> presenter.durationClicked());
    }

    @Override
    public void onDurationSelected(int duration, String durationText) {
        presenter.setDurationValue(duration);
        presenter.setDurationText(durationText);
    }

    @Override
    public boolean isActive() {
        return super.isActive();
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard before the stop proceeds so it does not stay open over whatever
        // screen comes next.
        DeviceHelper.hideKeyboard(getActivity(), getView());

        super.onStop();
    }

    @Override
    protected void onReloadTriggered() {
    }

    public void showDateAndTime(long timestamp) {
        // The timestamp is read as epoch milliseconds and rendered in the device time zone, so the
        // same meeting shows a different wall-clock time on devices in other zones.
        String dayInWeek_dayInMonth_Month_Hour_Minute = DateTimeFormat.forPattern(DAYINWEEK_DAYINMONTH_MONTH_HOUR_MINUTE)
                .print(new DateTime(timestamp, TimeZoneHelper.getDeviceTimeZone()));

        presenter.getViewHolder().dateTextInput.getEditText().setText(dayInWeek_dayInMonth_Month_Hour_Minute);
    }

    public void showDurationDialog(ArrayAdapter<SuggestionItem> durationsAdapter) {
        DurationSelectDialog picker = new DurationSelectDialog();
        picker.setDurationSelectDialogListener(this);
        picker.setDurationsAdapter(durationsAdapter);

        // Uses the fragment's own manager, while the no-internet dialog uses the activity's
        // manager.
        picker.show(getFragmentManager(), "duration_picker");
    }

    public void showDatePickerDialog(int year, int month, int day, long minDate) {
        DatePickerDialog datePickerDialog =
                new DatePickerDialog(getPrireRoActivity(), R.style.DatePickerDialogTheme,
                        (view, yearPicked, monthPicked, dayPicked) -> presenter.onDatePicked(DateTime.now(), yearPicked, monthPicked, dayPicked),
                        year, month, day);

        // minDate is epoch milliseconds; days before it cannot be selected in the picker.
        datePickerDialog.getDatePicker().setMinDate(minDate);

        datePickerDialog.show();
    }

    public void showTimePickerDialog(int hour, int minute, boolean is24HourView) {
        TimePickerDialog timePickerDialog =
                new TimePickerDialog(getPrireRoActivity(), R.style.DatePickerDialogTheme,
                        (view, hourOfDay, minuteOfDay) -> presenter.onTimePicked(hourOfDay, minuteOfDay),
                        hour, minute, is24HourView);

        timePickerDialog.show();
    }

    public void showNoInternetConnectionDialog() {
        new NoInternetDialog().show(getActivityFragmentManager(), "no_internet_dialog");
    }

    public void showToastMessage(String message) {
        Toast.makeText(getPrireRoActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void enableCreateMeetingButton(int buttonBackgroundColor) {
        presenter.getViewHolder().createButtonContainer.setEnabled(true);
        presenter.getViewHolder().createButtonContainer.setBackground(mApp.getDrawable(R.drawable.button_enabled));
        // The tint is laid over the enabled drawable just set, so the caller's color decides the
        // button's look.
        presenter.getViewHolder().createButtonContainer.setBackgroundTintList(ColorStateList.valueOf(buttonBackgroundColor));
    }

    public void disableCreateMeetingButton() {
        presenter.getViewHolder().createButtonContainer.setEnabled(false);
        presenter.getViewHolder().createButtonContainer.setBackground(mApp.getDrawable(R.drawable.button_disabled));
        // Disabling both blocks clicks and shows the gray_light tint over the disabled drawable.
        presenter.getViewHolder().createButtonContainer.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray_light)));
    }

    public void showCreateButton() {
        presenter.getViewHolder().createButtonContainer.setVisibility(View.VISIBLE);
    }

    public void hideCreateButton() {
        presenter.getViewHolder().createButtonContainer.setVisibility(View.GONE);
    }

    public void showCreateProgressBar() {
        presenter.getViewHolder().createProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideCreateProgressBar() {
        presenter.getViewHolder().createProgressBar.setVisibility(View.GONE);
    }

    public NewMeetingNavPresenter getPresenter() {
        return presenter;
    }

    @Deprecated
    @Override
    protected NewMeetingNavPresenter getNavView() {
        // Only delegates to the superclass; the annotation makes the compiler warn at call sites
        // that use it.
        return super.getNavView();
    }

    @Deprecated
    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Pairs a raw suggestion map from the nav document with translated values, and feeds the
     * durations adapter through toString.
     */
    public static class SuggestionItem {
        protected final Map<String, Object> values = new HashMap<>();
        protected Map<String, Object> original;

        /**
         * Keys absent from mustacheTemplates never appear in values, and each template value must
         * be a String or the cast throws ClassCastException.
         */
        public SuggestionItem(Map<String, Object> original, Map<String, Object> mustacheTemplates) {
            // overlay the navDoc suggestion values with translated values
            // rendered from the mustache templates
            this.original = original;
            RenderValues rv = new RenderValues(this.original);
            for (String key : mustacheTemplates.keySet()) {
                String i18nKey = (String) mustacheTemplates.get(key);
                // The template is rendered against the original map, and the rendered text is used
                // as a lookup key for the translated value stored under the same key.
                String i18nTitle = MustacheHelper.execute(i18nKey, rv);
                values.put(key, mTrHelper.find(i18nTitle));
            }
        }

        public Map<String, Object> getValues() {
            return values;
        }

        @Override
        public String toString() {
            // With no title template the adapter row shows an empty string; a title that is not a
            // String throws ClassCastException.
            if (values.containsKey("title")) {
                return (String) values.get("title");
            }

            return "";
        }
    }
}
