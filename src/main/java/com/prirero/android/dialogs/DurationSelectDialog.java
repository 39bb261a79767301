/*
 * Dialog fragment that lists a caller-supplied adapter of duration suggestions. Tapping a row
 * reads that row's "value" entry as minutes and reports it, together with the row's text, to the
 * listener. Both setters have to be called before the dialog is shown and tapped, because
 * onCreateDialog and the click handler use the two fields directly.
 */
package com.prirero.android.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ArrayAdapter;

import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.meeting.newmeeting.NewMeetingNavUi;

/**
 * Lists the meeting durations; the one picked goes to the listener as its "value" (minutes) and
 * its text.
 */
public class DurationSelectDialog extends DialogFragment {

    public interface DurationSelectDialogListener {
        void onDurationSelected(int duration, String durationText);
    }

    private DurationSelectDialogListener listener;
    private ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter;

    public void setDurationSelectDialogListener(DurationSelectDialogListener listener) {
        this.listener = listener;
    }

    public void setDurationsAdapter(ArrayAdapter<NewMeetingNavUi.SuggestionItem> durationsAdapter) {
        this.durationsAdapter = durationsAdapter;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setAdapter(durationsAdapter, (dialog, which) -> {
            NewMeetingNavUi.SuggestionItem item = durationsAdapter.getItem(which);
            // CouchTyper.toLong converts the stored value; when it gives null the duration falls
            // back to 0, so a row without a "value" key reports 0 minutes.
            Long value = CouchTyper.toLong(item.getValues().get("value"));
            // intValue narrows to int. The text passed is the item's toString, which is also what
            // an ArrayAdapter shows in the row.
            listener.onDurationSelected(value == null ? 0 : value.intValue(), item.toString());
        }).create();
    }
}
