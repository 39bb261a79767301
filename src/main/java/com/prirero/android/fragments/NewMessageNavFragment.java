/*
 * Lets the user pick recipients and write the first message of a new conversation. When search is
 * not on demand, recipients come from the nav doc's source loader, both on create and on reload.
 * Otherwise they come from a server search that fires after typing in the recipient field pauses
 * for a second. The send action checks that recipients and body text are present before sending,
 * and the MessageSender methods here supply a freshly generated conversation id and the "root"
 * previous id. After dispatch, either the nav doc's onMessageSent script runs with the message
 * data or the fragment pops itself off the back stack.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.EmptyOnScriptExecutedCallback;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.ui.views.NewMessageFragmentView;
import com.prirero.android.ui.views.PrireRoEditText;
import com.prirero.android.utils.BottomNavUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NewMessageNavFragment extends NavFragment<MessageNavDoc, NewMessageFragmentView> implements MessageSender {
    /**
     * Pause after the last keystroke before a server search fires, in seconds; typing "a", "ab",
     * "abc" within one second yields a single search for "abc".
     */
    protected static final long SEARCH_DELAY_SECONDS = 1;

    /**
     * Marker returned as the previous message id, since a new conversation has no earlier message.
     */
    public static String PREVIOUS_OF_1ST_MESSAGE = "root";

    protected ArrayAdapter<Recipient> recipientAdapter;
    /**
     * Search still running, kept so that a newer search can cancel it; null when none is pending.
     */
    protected SearchExecutor currentTask;
    /**
     * Token of the last server search that completed; it is reset to null when a new search starts
     * and set again only in onDone.
     */
    private String lastServerSearch;


    /**
     * The Disposable returned by subscribe is not stored, which this lint suppression covers.
     */
    @SuppressLint("CheckResult")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflatedView = inflateFragmentView(inflater, container, R.layout.fragment_new_message);
        view = new NewMessageFragmentView(this, getNavDoc(), inflatedView);

        // Recipient list for the auto-complete; loadTargetAudience and performSearchOnServer each
        // clear it and refill it.
        recipientAdapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_row, R.id.text);
        view.setRecipientAdapter(recipientAdapter);
        view.setupViews();


        if (!getNavDoc().isSearchOnDemand()) {
            loadTargetAudience();
        } else {
            PrireRoEditText recipientsView =  view.getViewHolder().getRecipientAutoCompleteView();
            // Empty text is dropped before the debounce, and isActive is checked after it, so no
            // search starts once the fragment is inactive. Results are delivered on the main
            // thread because performSearchOnServer updates views.
            RxTextView.textChanges(recipientsView.getEditText())
                    .filter(t -> !TextUtils.isEmpty(t))
                    .debounce(SEARCH_DELAY_SECONDS, TimeUnit.SECONDS)
                    .filter(t -> isActive())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(Object::toString)
                    .subscribe(this::performSearchOnServer);

        }

        view.getViewHolder().getActionEditText().setListener(() -> {

            // Sending needs at least one selected recipient and non-empty body text; each missing
            // piece shows its own translated toast and stops the send.
            if (!view.hasSelectedRecipients()) {
                String text = view.translateWithoutOverride("please_add_recipients");
                view.displayToast(text);

            } else if (Strings.isNullOrEmpty(getNavView().getUserInputForSending())) {
                String text = view.translateWithoutOverride("no_message_text");
                view.displayToast(text);
            } else {
                sendMessage();
            }
        });

        return view.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The recipient-or-body selection is redone on every resume, as loadTargetAudience also
        // does once the audience arrives.
        view.selectRecipientsOrMessageBody();
    }

    @Override
    protected void onReloadTriggered() {
        // With on-demand search there is no preloaded list to refresh, so a reload does nothing.
        if (!getNavDoc().isSearchOnDemand()) {
            loadTargetAudience();
        }
    }

    @Override
    public String getConversationId() {
        // A new id is generated on every call rather than one being stored for the fragment.
        return PrireRoDatabase.generateDocumentId();
    }

    @Override
    public String getPreviousMessageId() {
        return PREVIOUS_OF_1ST_MESSAGE;
    }

    @Override
    public Map<String, String> getAllParticipants() {
        return view.getSelectedParticipants();
    }

    @Override
    public void onMessageDispatching(Map<String, Object> messageData) {
        // The keyboard is hidden and the sending snackbar has no timeout, so it covers the whole
        // dispatch.
        DeviceHelper.forceHideKeyboard(getActivity());
        String text = view.translateWithoutOverride("sending_message");
        view.onMessageDispatching();
        view.displaySnackbar(text, Snackbar.LENGTH_INDEFINITE);
    }

    @Override
    public void onMessageDispatched(Map<String, Object> messageDoc) {
        // The work is deferred until the activity is visible, since it updates views and may pop
        // the back stack.
        AppHelper.INSTANCE.onActivityVisible((fm) -> {
            getNavView().clearMessageBody();
            view.onMessageDispatched();
            view.selectRecipientAutoCompleteView();

            String text = view.translateWithoutOverride("message_sent");
            view.displaySnackbar(text);

            if (getNavDoc().getActions().getOnMessageSent() != null) {
                AppScriptInfo appScriptInfo = getNavDoc().getActions().getOnMessageSent();
                AsExecutor asExecutor = AsExecutor.getInstance();
                try {
                    // Script params start from the action's own params and the message document is
                    // added after them, so on a shared key the message wins; e.g. params {to:"x"}
                    // and a message {to:"y"} give to="y".
                    Map<String, Object> params = new HashMap<>();
                    if (appScriptInfo.getParams() != null) {
                        params.putAll(appScriptInfo.getParams());
                    }
                    params.putAll(messageDoc);

                    String scriptSource = AppScripts.INSTANCE.getJsSourceCode(appScriptInfo.getJsPath());

                    asExecutor.runScript(scriptSource, params, appScriptInfo.getJsPath(), new EmptyOnScriptExecutedCallback(appScriptInfo.getJsPath()));

                } catch (IOException e) {
                    // A script source that cannot be read is only logged, and the fragment then
                    // stays open.
                    e.printStackTrace();
                }
            } else {
                // Without an onMessageSent script, the screen closes itself after a send.
                closeFragment();
            }
        });
    }

    @Override
    public NewMessageFragmentView getNavView() {
        return super.getNavView();
    }

    protected void loadTargetAudience() {
        // load local data

        final String activePersonId = getActivePersonId();

        view.showProgressBar();
        getNavDoc().getSourceLoader().loadSource(targetAudiencePersonalData -> {

            // The list is cleared first so that a reload replaces it rather than appending, and
            // the active person is skipped so they are never offered as their own recipient.
            recipientAdapter.clear();
            for (Map<String, Object> targetPersonData : targetAudiencePersonalData) {
                Recipient recipient = new Recipient(targetPersonData, getNavDoc().getMustacheTemplates());
                if (!activePersonId.equals(recipient.getId())) {
                    recipientAdapter.add(recipient);
                }
            }
            view.hideProgressBar();
            view.selectRecipientsOrMessageBody();


        });
    }



    private void closeFragment() {
        AppHelper.INSTANCE.onActivityVisible((fm) -> {
            // Pops one entry from the fragment manager's back stack and one from the bottom nav's
            // own stack, then lets the bottom nav update for the new top.
            fm.popBackStackImmediate();
            BottomNavUtils.popBackstack(1);
            BottomNavUtils.onNavigationUpdated(fm);
        });

    }


    public void performSearchOnServer(String token) {
        if (!TextUtils.isEmpty(token)) {

            // Any running search is cancelled even when no new one is started below.
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }

            // No new request is made when StringUtils.contains(token, lastServerSearch) holds,
            // which leaves the current list in place; otherwise the stored token is cleared so
            // that an unfinished search leaves no stale value.
            if (!StringUtils.contains(token, lastServerSearch)) {
                lastServerSearch = null;
                view.showProgressBar();

                currentTask = new SearchExecutor(getNavDoc().getDataSource()) {
                    protected void onDone(List<Map<String, Object>> result) {
                        recipientAdapter.clear();
                        for (Map<String, Object> targetPersonData : result) {
                            Recipient recipient = new Recipient(targetPersonData, getNavDoc().getMustacheTemplates());
                            // Recipients already chosen are left out of the suggestions, and the
                            // dropdown is shown explicitly because the list changed after typing
                            // stopped.
                            if (!view.getSelectedRecipientIds().contains(recipient.getId())) {
                                recipientAdapter.add(recipient);
                            }
                        }
                        recipientAdapter.notifyDataSetChanged();

                        view.getViewHolder().getRecipientAutoCompleteView().showDropDown();
                        view.hideProgressBar();
                        lastServerSearch = token;
                    }
                };
                currentTask.execute(token);
            }
        }
    }

}
