/*
 * Shows one conversation's messages and sends new ones. Rows reach the adapter from four sources:
 * the source loader (on first view creation when the adapter is empty, and on each notify),
 * document changes of type "mail", "conversation_update" notifications, and the send callbacks.
 * Every raw message map is turned into a ConversationRowInfo by the nav doc's row info calculator
 * on a background thread, then added to or set in the view on the main thread. A toolbar Details
 * action opens ConversationDetailsNavFragment when the nav doc supports both participant
 * interactions and renaming the chat.
 */
package com.prirero.android.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.NotificationHelper;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.datacalculator.RowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.ui.views.ConversationFragmentView;
import com.prirero.android.utils.RenderValues;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ConversationNavFragment extends BaseConversationNavFragment<MessageNavDoc, ConversationFragmentView>
        implements MessageSender {

    /**
     * Built in onCreate, before onCreateView, which attaches it to the view and checks its item
     * count to decide whether to load messages.
     */
    protected ConversationAdapter adapter;
    /**
     * Fetched from the nav doc on first use by getRowInfoCalculator and cached after that.
     */
    private RowInfoCalculator<ConversationRowInfo> rowInfoCalculator;

    @Override
    public String getPreviousMessageId() {
        // Gives the id of the adapter's last row as the previous message id.
        return adapter.getLastItem().id;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has already created and registered the view.
        view.setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is given the nav doc and all participants when it is built.
        adapter = new ConversationAdapter(getNavDoc(), getAllParticipants());
    }

    @Override
    public void setTitle() {
        // Uses the chat name as the title unless it is blank; otherwise the base class title is
        // used.
        if (!StringUtils.isBlank(getNavDoc().getChatName())) {
            setTitle(getNavDoc().getChatName());
        } else {
            super.setTitle();
        }
    }

    @Override
    public void onStop(){
        // Hides the soft keyboard when the fragment stops.
        DeviceHelper.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    public RowInfoCalculator<ConversationRowInfo> getRowInfoCalculator() {
        if(rowInfoCalculator == null) {
            rowInfoCalculator = getNavDoc().getRowInfoCalculator();
        }
        return rowInfoCalculator;
    }

    @Override
    public ConversationFragmentView getNavView() {
        return super.getNavView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_conversation_nav);
        // Opening the conversation cancels any notification posted for its conversation id.
        NotificationHelper.getInstance().cancelNotification(getConversationId());

        // The view registers itself with this fragment when constructed
        new ConversationFragmentView(this, getNavDoc(), view);
        this.view.setAdapter(adapter);

        // Sending is wired only when there is a conversation id; otherwise the error is logged
        // with the ds context, a toast is shown, and no send listener is set.
        if (!getConversationId().isEmpty()) {
            this.view.setOnMessageSendListener(this::sendMessage);
        } else {
            Timber.e("No conversation_id found: " + getNavDoc().getDsContext());
            ErrorUiNotifier.toast(1283, "conversation_nav.send_message_failed");
        }

        // Loads only when the adapter is empty, so a recreated view whose adapter still holds rows
        // shows them without loading again.
        if(adapter.getItemCount() == 0) {

            this.view.showProgressBar();
            getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List sourceList) {
                    // A null list shows no rows.
                    if (sourceList != null) {
                        displayPosts(Observable.fromIterable(sourceList));
                    }
                    // The progress bar is hidden whether or not a list arrived.
                    ConversationNavFragment.this.view.hideProgressBar();
                }
            });

        }

        return this.view.getView();
    }

    /**
     * Adds the processed message doc to the view right away, marked as sending.
     * @param messageData - plain message data
     */
    @Override
    public void onMessageDispatching(Map<String, Object> messageData) {
        // The outgoing message is shown at once as a sending row, before the dispatch result
        // arrives.
        view.addProcessedMessageDoc(markAsSending(preCalculateRow(messageData)));
    }

    @Override
    public void onMessageDispatched(Map<String, Object> messageDoc) {
        // A dispatched message takes the same path as incoming documents, so it ends up marked
        // "unread".
        displayIncomingMessageDoc(messageDoc);
    }

    private ConversationRowInfo markAsSending(ConversationRowInfo rowInfo) {
        rowInfo.sending = true;
        // Sets the owner to the activated person's id and the timestamp to the current time in
        // seconds, so the row carries the sender and send time before the server copy arrives.
        rowInfo.fpOwner = mApp.getActiveEvent().getActivatedPerson().getId();
        rowInfo.timestampSeconds = TimeHelper.currentTimeSeconds();

        return rowInfo;
    }

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        // Each of the receiver's three callbacks is passed to the matching handler on this
        // fragment.
        return new AppReloadReceiver() {
            @Override
            protected void onNotify() {
                ConversationNavFragment.this.onNotify();
            }

            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                ConversationNavFragment.this.onDocumentChanged(changedDoc);
            }

            @Override
            protected void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
                ConversationNavFragment.this.onNotificationData(notificationType, notificationData);
            }
        };
    }

    @Override
    protected void onReloadTriggered() {
        //Ignoring reload because we already handle changes from notification data.
    }

    /**
     * Called by the app reload receiver when a document changes.
     */
    public void onDocumentChanged(HashMap<String, Object> changedDoc) {
        // Skips null documents and any whose fp_type is not "mail"; the constant-first equals also
        // copes with a missing fp_type.
        if (changedDoc == null || !"mail".equals(changedDoc.get("fp_type"))) {
            return;
        }

        displayIncomingMessageDoc(changedDoc);
    }

    private void onNotificationData(String notificationType, HashMap<String, Object> notificationData) {
        // Notification types other than "conversation_update" are ignored.
        if("conversation_update".equals(notificationType)) {
            displayIncomingMessageDoc(notificationData);
        }
    }

    @SuppressLint("CheckResult")
    public void displayIncomingMessageDoc(Map<String, Object> changedDoc) {
        // Converts the map and sets status to "unread" on the computation scheduler, then adds the
        // row on the main thread. For example, a changed mail doc goes through preCalculateRow,
        // then its status becomes "unread", then view.addProcessedMessageDoc; a failure goes to
        // logError.
        Single.just(changedDoc)
                .subscribeOn(Schedulers.computation())
                .map(this::preCalculateRow)
                .doOnSuccess(message -> message.status = "unread")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        view::addProcessedMessageDoc,
                        this::logError
                );
    }

    @NonNull
    public ConversationRowInfo preCalculateRow(Map<String, Object> doc) {
        // Wraps the raw map in RenderValues for the calculator.
        return getRowInfoCalculator().preCalculateRow(new RenderValues(doc));
    }

    protected void onNotify() {
        // A notify reloads the whole list, which replaces the adapter contents.
        reloadPostsList();
    }

    @SuppressLint("CheckResult")
    protected void displayPosts(Observable<Map<String, Object>> postSources) {
        // Converts each map on the computation scheduler and gathers the rows into one list. On
        // the main thread that list replaces the adapter contents and the view scrolls to the last
        // index, so 20 rows scroll to position 19.
        postSources.observeOn(Schedulers.computation())
                .map(this::preCalculateRow)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        postsList -> {
                            adapter.setList(postsList);
                            view.scrollTo(adapter.getItemCount() - 1);
                        },
                        this::logError
                );
    }

    private void logError(Throwable e) {
        Timber.e(e, "Unable to display message");
    }

    @Override
    public void setNavMenu() {
        // Adds the Details action only when the nav doc actions have both participantInteractions
        // and renameChatRoom.
        if (!hasDetailsScreen()) {
            return;
        }

        MenuItem conversationDetails = getFragmentToolbar().getMenu().add(Menu.NONE, 0, 0, "Details");

        View navItemLayout = LayoutInflater.from(getContext()).inflate(R.layout.navigation_menu_item, null);
        ImageView navIcon = navItemLayout.findViewById(R.id.navIcon);

        TypedValue outValue = new TypedValue();
        mApp.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        navItemLayout.setBackgroundResource(outValue.resourceId);

        // Same tint rule as the details screen: the title font colour, or white as the fallback.
        int iconColor = ThemeHelper.getInstance().parseColor(
                getNavThemeDirectives().path("navigation_bar").path("title").path("font_color").asText(),
                Color.WHITE);
        navIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
        navIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_info));

        conversationDetails.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        conversationDetails.setActionView(navItemLayout);
        conversationDetails.getActionView().setOnClickListener(view -> this.openConversationDetails());
    }

    private void openConversationDetails() {
        // The nav doc is passed to newInstance and then set on the new fragment again.
        ConversationDetailsNavFragment conversationDetailsFragment = ConversationDetailsNavFragment.newInstance(getNavDoc());
        conversationDetailsFragment.setNavDoc(getNavDoc());
        FragmentHelper.addTopFragment(conversationDetailsFragment, "ConversationDetails", false);
    }

    private boolean hasDetailsScreen() {
        return (getNavDoc().getActions().getParticipantInteractions() != null && getNavDoc().getActions().getRenameChatRoom() != null);
    }

    public void reloadPostsList() {
        // Unlike the first load, this shows no progress bar and reports a failure through an error
        // dialog.
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List<Map<String, Object>> sourceList) {
                if (sourceList != null) {
                    displayPosts(Observable.fromIterable(sourceList));
                }
            }

            @Override
            public void onError() {
                ErrorUiNotifier.showDialog(1280, "conversation_nav.load_messages_failed");
            }
        });
    }
}
