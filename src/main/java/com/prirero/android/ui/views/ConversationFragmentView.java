/*
 * Runs a conversation screen: a message list in a RecyclerView that fills from the bottom, plus a
 * text input for replies. The constructor builds the view holder and writes a version number into
 * the navigation document's data-source parameters. setupViews then sets the input's hint and
 * listener, the toolbar and theming. setAdapter must run before addProcessedMessageDoc, which
 * appends a row through the adapter and scrolls to it.
 */
package com.prirero.android.ui.views;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.fragments.ConversationNavFragment;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;

public class ConversationFragmentView extends NavFragmentView<MessageNavDoc, ConversationNavFragment> implements MessagingView {

    /**
     * Created in the constructor; every method here reaches the list and the input through it.
     */
    private ConversationViewHolder holder;
    /**
     * Stays null until setAdapter is called.
     */
    private ConversationAdapter adapter;

    public ConversationFragmentView(ConversationNavFragment frg, MessageNavDoc navDoc, View view) {
        super(frg, navDoc, view);
        holder = new ConversationViewHolder(view);

        // Runs as soon as the view is created, so the parameters carry the version for the life of
        // this view.
        updateDataSourceParams();
    }

    private void updateDataSourceParams() {
        // Stores CONVERSATION_VERSION (3) under DATA_SOURCE_VERSION_KEY in the navigation
        // document's data-source parameters.
        getNavDoc().getDataSource().getParams().put(DATA_SOURCE_VERSION_KEY, CONVERSATION_VERSION);
    }

    public void setupViews() {
        holder.actionEditText.setHint(trHelper.find("wv.mail.write_a_reply"));

        holder.actionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send action is enabled only while the field holds at least one character.
                boolean hasText = s.length() > 0;
                holder.actionEditText.setEnabled(hasText);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Toolbar setup comes before themeViews, which also themes the toolbar.
        setupToolBar();
        themeViews();
    }

    @NonNull
    @Override
    public String getUserInputForSending() {
        // The text is read before the field is cleared; in the reverse order the method would
        // return an empty string.
        String textToSend = holder.actionEditText.getText();
        holder.actionEditText.setText("");

        // Replacing null with an empty string keeps the @NonNull contract.
        if (textToSend == null) {
            textToSend = "";
        }

        return textToSend;
    }

    @Override
    public void notifyMessageSendError(Throwable t) {
        // The interface's default handling runs first, then a dialog is shown for the translation
        // key.
        MessagingView.super.notifyMessageSendError(t);
        ErrorUiNotifier.showDialog(1282, "conversation_nav.send_message_failed");
    }

    public void addProcessedMessageDoc(ConversationRowInfo newMessage) {
        // addMessage returns the new row's position, which is passed to scrollTo; a fourth message
        // at position 3 scrolls to 3.
        int messagePosition = this.adapter.addMessage(newMessage);
        scrollTo(messagePosition);
    }

    @Override
    protected void themeViews() {
        super.themeViews();
        themeToolBar();

        JsonNode navDirectives = getNavThemeDirectives();
        // Passing false tells Themer that no inflater list is defined for this RecyclerView.
        boolean isInflaterListDefined = false;
        Themer.themeRecyclerView("list", holder.listView, navDirectives, isInflaterListDefined);
    }

    public ConversationViewHolder getViewHolder() {
        return holder;
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
    }

    public void setAdapter(ConversationAdapter conversationAdapter) {
        adapter = conversationAdapter;
        // Keeps the field and the list's adapter pointing at the same object.
        holder.listView.setAdapter(adapter);
    }

    public void scrollTo(int messagePosition) {
        // Position 0 is skipped, so adding the first message causes no scroll.
        if (messagePosition > 0) {
            holder.listView.smoothScrollToPosition(messagePosition);
        }
    }

    public void setOnMessageSendListener(ActionEditTextView.Callbacks callbacks) {
        holder.actionEditText.setListener(callbacks);
    }

    public class ConversationViewHolder extends NavFragmentView.NavFragmentViewHolder {
        protected final RecyclerView listView;
        protected final ImageView image;
        protected final ActionEditTextView actionEditText;
        protected final LinearLayoutManager layoutManager;

        public ConversationViewHolder(View view) {
            super(view);
            listView = view.findViewById(R.id.list);
            image = view.findViewById(R.id.image);
            actionEditText = view.findViewById(R.id.action_edit_text);

            layoutManager = new LinearLayoutManager(view.getContext());
            // Stacking from the end fills rows from the bottom of the list, next to the input.
            layoutManager.setStackFromEnd(true);
            listView.setLayoutManager(layoutManager);
        }

        public LinearLayoutManager getLayoutManager() {
            return layoutManager;
        }
    }

    /**
     * Key and value that updateDataSourceParams writes into the data-source parameters.
     */
    public static final String DATA_SOURCE_VERSION_KEY = "version";
    public static final int CONVERSATION_VERSION = 3;
}
