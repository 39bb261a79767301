/*
 * Backs the new-message screen. setupViews gives the recipients field the adapter passed through
 * setRecipientAdapter, so that setter has to run first. Picking a suggestion moves the recipient
 * from the adapter into selectedRecipients and adds a chip row; tapping the chip's icon moves it
 * back. The fragment reads the picked ids and the body through the getters, and wraps sending
 * between onMessageDispatching and onMessageDispatched.
 */
package com.prirero.android.ui.views;

import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.fragments.NewMessageNavFragment;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.navdoc.MessageNavDoc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The new-message form: recipients picked from suggestions (shown as removable rows above the
 * field) and the message body with its send button.
 */
public class NewMessageFragmentView extends NavFragmentView<MessageNavDoc, NewMessageNavFragment> implements MessagingView {

    private final NewMessageViewHolder holder;
    private final List<Recipient> selectedRecipients = new ArrayList<>();
    private ArrayAdapter<Recipient> recipientAdapter;
    private Snackbar snackbar;

    public NewMessageFragmentView(NewMessageNavFragment fragment, MessageNavDoc navDoc, View view) {
        super(fragment, navDoc, view);
        // The holder is assigned only after the super constructor has already registered this view
        // with its fragment, so it stays null until this line runs.
        holder = new NewMessageViewHolder(view);
    }

    public void setRecipientAdapter(ArrayAdapter<Recipient> recipientAdapter) {
        this.recipientAdapter = recipientAdapter;
    }

    @Override
    public void setupViews() {
        PrireRoEditText recipients = holder.recipients;
        recipients.setThreshold(1);
        // Precondition: setRecipientAdapter must have been called, because addRecipient and the
        // chip's remove action both use this adapter.
        recipients.setAdapter(recipientAdapter);
        recipients.setOnItemClickListener((parent, v, position, id) -> {
            addRecipient((Recipient) parent.getItemAtPosition(position));
            // Clears the typed text so the field is ready for the next recipient.
            recipients.setText("");
        });
        setupToolBar();
        themeViews();
    }

    private void addRecipient(Recipient recipient) {
        // Picking the same recipient again is ignored; the check relies on Recipient's equals.
        if (selectedRecipients.contains(recipient)) {
            return;
        }
        selectedRecipients.add(recipient);
        // Keeps a picked recipient out of the suggestions. Removing its chip appends it back at
        // the end, so [A,B,C] with B picked then removed becomes [A,C,B].
        recipientAdapter.remove(recipient);
        // The root view is passed only so the row gets proper layout params (attachToRoot is
        // false); the row is placed in the recipients container below.
        View row = LayoutInflater.from(getView().getContext()).inflate(R.layout.selected_participant_row, (ViewGroup) getView(), false);
        ((TextView) row.findViewById(R.id.text)).setText(recipient.getToken());
        row.findViewById(R.id.icon).setOnClickListener(v -> {
            selectedRecipients.remove(recipient);
            recipientAdapter.add(recipient);
            holder.recipients.removeViewFromContainer(row);
        });
        // Index 0 puts the newest chip first.
        holder.recipients.addViewToContainer(row, 0);
    }

    @Override
    public NewMessageViewHolder getViewHolder() {
        return holder;
    }

    public boolean hasSelectedRecipients() {
        return !selectedRecipients.isEmpty();
    }

    /** The app's bundled text of the key, whatever the event's texts say. */
    public String translateWithoutOverride(String key) {
        // Reads the bundled text directly from the translation helper.
        return trHelper.findBundled(key);
    }

    public void displayToast(String text) {
        Toast.makeText(getView().getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public void displaySnackbar(String text) {
        displaySnackbar(text, Snackbar.LENGTH_SHORT);
    }

    public void displaySnackbar(String text, int duration) {
        // Only the latest snackbar is kept, so onMessageDispatched can dismiss that one; earlier
        // snackbars are no longer tracked.
        snackbar = Snackbar.make(getView(), text, duration);
        snackbar.show();
    }

    /** The body, left in the field. */
    @NonNull
    @Override
    public String getUserInputForSending() {
        return holder.actionEditText.getText();
    }

    public void clearMessageBody() {
        holder.actionEditText.setText("");
    }

    public void onMessageDispatching() {
        // This disables only the send button (see ActionEditTextView.setEnabled), so the body can
        // still be edited while the message is being sent.
        holder.actionEditText.setEnabled(false);
    }

    public void onMessageDispatched() {
        holder.actionEditText.setEnabled(true);
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /** Id to chip text of the picked recipients. */
    public Map<String, String> getSelectedParticipants() {
        // LinkedHashMap keeps pick order, and addRecipient has already excluded duplicates.
        Map<String, String> participants = new LinkedHashMap<>();
        for (Recipient recipient : selectedRecipients) {
            participants.put(recipient.getId(), recipient.getToken());
        }
        return participants;
    }

    public Collection<String> getSelectedRecipientIds() {
        // A key view of a freshly built map, so recipients picked or removed later do not show up
        // in it.
        return getSelectedParticipants().keySet();
    }

    /** Focus goes to the body once recipients are picked, else to the recipients field. */
    public void selectRecipientsOrMessageBody() {
        (hasSelectedRecipients() ? holder.actionEditText : holder.recipients.getEditText()).requestFocus();
    }

    public void selectRecipientAutoCompleteView() {
        // Unlike selectRecipientsOrMessageBody, this always focuses the recipients field, whatever
        // has been picked.
        holder.recipients.getEditText().requestFocus();
    }

    public class NewMessageViewHolder extends NavFragmentViewHolder {
        private final PrireRoEditText recipients;
        private final ActionEditTextView actionEditText;

        public NewMessageViewHolder(View view) {
            super(view);
            recipients = view.findViewById(R.id.recipients);
            actionEditText = view.findViewById(R.id.action_edit_text);
        }

        public PrireRoEditText getRecipientAutoCompleteView() {
            return recipients;
        }

        public ActionEditTextView getActionEditText() {
            return actionEditText;
        }
    }
}
