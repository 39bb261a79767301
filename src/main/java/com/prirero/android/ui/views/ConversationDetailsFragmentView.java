/*
 * Drives the conversation-details screen: renaming the chat, adding participants through an
 * autocomplete, leaving with confirmation, and listing members with avatars and an admin-only kick
 * menu. The autocomplete is filled either by one load of the whole target audience or by debounced
 * server searches, chosen by the nav doc. Members come from details loaded asynchronously into
 * conversationDetails, which getCurrentParticipants indexes by id on demand. setupViews rebuilds
 * the screen each time new details arrive. Every participant or rename action goes through
 * executeAs, which merges the script's own params with the conversation id and one action
 * key/value before running the script.
 */
package com.prirero.android.ui.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Strings;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.EmptyOnScriptExecutedCallback;
import com.prirero.android.fragments.ConversationDetailsNavFragment;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.Recipient;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.tasks.SearchExecutor;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ConversationDetailsFragmentView extends NavFragmentView<MessageNavDoc, ConversationDetailsNavFragment> {

    public static final String I18N_ADD_PAX = "conversation_nav.details.add_participants";
    public static final String I18N_KICK_PAX = "conversation_nav.details.kick_participant";
    public static final String I18N_MEMBERS = "conversation_nav.details.members";
    public static final int MENU_KICK_ID = 1;

    private final ConversationDetailsViewHolder viewHolder;
    private ArrayAdapter<Recipient> recipientAdapter;
    /**
     * Holds only the latest server search, so that a new query can cancel it.
     */
    private SearchExecutor currentTask;
    /**
     * Token whose results the adapter currently holds. It is set when a search finishes and
     * cleared when a new request starts.
     */
    private String lastServerSearch;
    private MessageNavDoc.ConversationDetails conversationDetails;
    /**
     * Participants of conversationDetails keyed by id, built lazily. It must be nulled whenever
     * conversationDetails changes, or it keeps the old members.
     */
    private HashMap<String, MessageNavDoc.ParticipantDetails> currentParticipants;
    /**
     * Optional; each callback checks it for null before use.
     */
    private Callbacks listener;

    public interface Callbacks {
        void onChatNameStateChanged(boolean modified);
    }

    /**
     * The holder has to exist before setupViews reads its widgets. conversationDetails is still
     * null here, so the first pass shows zero members.
     */
    public ConversationDetailsFragmentView(ConversationDetailsNavFragment frg, MessageNavDoc navDoc, View view) {
        super(frg, navDoc, view);
        viewHolder = new ConversationDetailsViewHolder(view);
        setupViews();
    }

    public void setListener(Callbacks listener) {
        this.listener = listener;
    }

    @SuppressLint("CheckResult")
    @Override
    public void setupViews() {
        viewHolder.rename.setHint(trHelper.findBundled("conversation_nav.details.rename_hint"));
        viewHolder.rename.setText(getNavDoc().getChatName());
        viewHolder.rename.setTextStateListener(new PrireRoEditText.TextStateCallbacks() {

            @Override
            public void onTextModified() {
                if(listener != null) {
                    listener.onChatNameStateChanged(true);
                }
            }

            @Override
            public void onTextUnchanged() {
                if(listener != null) {
                    listener.onChatNameStateChanged(false);
                }
            }
        });

        recipientAdapter = new ArrayAdapter<>(getNavFragment().getPrireRoActivity(), R.layout.autocomplete_row, R.id.text);

        // A threshold of 1 opens the dropdown after a single typed character.
        viewHolder.add.setThreshold(1);
        viewHolder.add.setAdapter(recipientAdapter);
        viewHolder.add.setHint(trHelper.findBundled(I18N_ADD_PAX));
        viewHolder.add.setDropDownAnchor(viewHolder.add.getId());
        // A picked suggestion is added at once and the field is cleared for the next pick.
        viewHolder.add.setOnItemClickListener((parent, view, position, id) -> {
            Recipient recipient = (Recipient) parent.getItemAtPosition(position);
            addParticipant(recipient.getId());

            viewHolder.add.setText("");
        });


        // In search-on-demand mode, each non-empty change waits for a one-second pause. It is
        // dropped if the fragment is no longer attached, then searched from the main thread.
        if(!getNavDoc().isSearchOnDemand()) {
            loadTargetAudience();
        } else {
            RxTextView.textChanges(viewHolder.add.getEditText())
            .filter(t -> !TextUtils.isEmpty(t))
            .debounce(1, TimeUnit.SECONDS)
            .filter(t -> getNavFragment().isAdded() && !getNavFragment().isDetached())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Object::toString)
            .subscribe(this::performSearchOnServer);
        }

        viewHolder.leave.setText(trHelper.findBundled("conversation_nav.details.leave"));
        viewHolder.leave.setOnClickListener(v -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getFragment().getPrireRoActivity());
            alertDialog.setTitle(trHelper.findBundled("conversation_nav.leaving_alert.title"));
            alertDialog.setMessage(trHelper.findBundled("conversation_nav.leaving_alert.message"));
            alertDialog.setNegativeButton(trHelper.findBundled("general.dismiss"), null);

            // Only the confirming button leaves; the dismiss button has no handler.
            alertDialog.setPositiveButton(trHelper.findBundled("conversation_nav.details.leave"), (dialog, which) -> leaveConversation());
            alertDialog.show();
        });

        viewHolder.membersLabel.setText(trHelper.find(I18N_MEMBERS));
        // Old rows are removed first so that a rebuild does not duplicate members.
        viewHolder.participantsContainer.removeAllViews();
        if(getCurrentParticipants() != null) {
            viewHolder.membersCount.setText(String.valueOf(getCurrentParticipants().size()));
            for (int j = 0; j < getCurrentParticipants().size(); j++) {
                // Keys come from a HashMap, so rows follow its iteration order rather than the
                // order of the details list.
                final String pid = (String) getCurrentParticipants().keySet().toArray()[j];
                String name = getCurrentParticipants().get(pid).getFullName();

                PrireRoConversationPersonLayout personLayout = new PrireRoConversationPersonLayout(viewHolder.getView().getContext());

                personLayout.setName(name);

                if(!Strings.isNullOrEmpty(getCurrentParticipants().get(pid).getDescription()))
                    personLayout.setDescription(getCurrentParticipants().get(pid).getDescription());

                personLayout.setOnClickListener(v -> viewProfile(pid));

                displayPaxIcon(personLayout.getAvatarImageView(), pid);

                // Every row except the last shows a divider. With 3 members, j = 0 and j = 1 show
                // one and j = 2 does not.
                personLayout.setDividerVisibility(j < getCurrentParticipants().size() - 1);

                // Only admins get the menu, and never on their own row; the id comparison ignores
                // case.
                if (canKickUsers() && !pid.equalsIgnoreCase(PrireRoApplication.getInstance().getActiveEvent().getPersonId())) {
                    PopupMenu popupMenu = new PopupMenu(viewHolder.getView().getContext(), personLayout.getOverflowView());
                    popupMenu.getMenu().add(Menu.NONE, MENU_KICK_ID, Menu.NONE, trHelper.find(I18N_KICK_PAX));
                    popupMenu.setOnMenuItemClickListener(item -> {
                        boolean result = false;

                        switch (item.getItemId()) {
                            case MENU_KICK_ID:
                                kickParticipant(pid);
                                result = true;

                            default:
                                break;
                        }

                        // true marks the kick click as handled; any other item id returns false.
                        return result;
                    });
                    personLayout.setOverflowMenu(popupMenu);
                }

                viewHolder.participantsContainer.addView(personLayout);
            }
        } else {
            viewHolder.membersCount.setText(String.valueOf(0));
        }

    }

    public void saveDetails() {
        // The field's text is used as it is; nothing checks for empty text.
        String newName = viewHolder.rename.getText();
        renameChatRoom(newName);
        viewHolder.rename.setText(newName);
    }

    @SuppressLint("CheckResult")
    public void loadDetails() {
        // With no details source in the nav doc, nothing loads. The fetch runs on an IO thread and
        // is applied on the main thread only while the fragment is active. Errors are only logged.
        if(getNavDoc().getDetails() != null) {
            SourceLoader.forDataSource(getNavDoc().getDetails().getDataSource(), getNavDoc().getDetails().getId())
                    .load(new TypeReference<MessageNavDoc.ConversationDetails>(){})
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(conversationDetails -> {
                        if(getNavFragment().isActive()) {
                            this.conversationDetails = conversationDetails;
                            // A map built from the old details meanwhile is dropped too.
                            currentParticipants = null;
                            setupViews();
                        }
                    }, Timber::e);
        }
    }

    private void renameChatRoom(String newName) {
        getNavDoc().setChatName(newName);

        // The local chat name changes before the script runs. The script receives the new name
        // under chat_name.
        executeAs(getNavDoc().getActions().getRenameChatRoom(), "chat_name", newName);
    }

    private void viewProfile(String pid) {
        callParticipantInteractions("view_profile", pid);
    }

    private void addParticipant(String pid) {
        // Add and kick wrap a single id in a one-element list, so those scripts always receive a
        // list. view_profile and leave_conversation pass a bare id.
        addParticipants(new ArrayList<>(Collections.singleton(pid)));
    }

    private void addParticipants(ArrayList<String> pids) {
        callParticipantInteractions("add_participant", pids);
    }

    private void kickParticipant(String pid) {
        kickParticipants(new ArrayList<>(Collections.singleton(pid)));
    }

    private void kickParticipants(ArrayList<String> pids) {
        callParticipantInteractions("kick_participant", pids);
    }

    private void leaveConversation() {
        callParticipantInteractions("leave_conversation", mApp.getActiveEvent().getPersonId());
    }

    /**
     * key names the action and also becomes the parameter name that carries the id or ids.
     */
    private void callParticipantInteractions(String key, Object userPid) {
        executeAs(getNavDoc().getActions().getParticipantInteractions(), key, userPid);
    }

    private void executeAs(AppScriptInfo appScriptInfo, String key, Object value) {
        // Later puts win, so conversation_id and the action entry override same-named script
        // params. Example: script params {conversation_id: a, mode: b} with an add give
        // {conversation_id: current id, mode: b, add_participant: [pid]}. An IOException from
        // reading or running the script is only logged.
        final HashMap<String, Object> additionalParams = new HashMap<>();
        additionalParams.put("conversation_id", getNavFragment().getConversationId());
        additionalParams.put(key, value);

        AsExecutor executor = AsExecutor.getInstance();
        try {
            final Map<String, Object> params = new HashMap<>();
            // A script without params of its own still runs with just the added ones.
            if(appScriptInfo.getParams() != null) {
                params.putAll(appScriptInfo.getParams());
            }

            params.putAll(additionalParams);

            final String scriptSource = AppScripts.INSTANCE.getJsSourceCode(appScriptInfo.getJsPath());
            executor.runScript(scriptSource, params, appScriptInfo.getJsPath(), new EmptyOnScriptExecutedCallback(appScriptInfo.getJsPath()));
        } catch (IOException e) {
            Timber.e(e);
        }
    }


    public void performSearchOnServer(String token) {
        if (!TextUtils.isEmpty(token)) {
            // Any running search is cancelled even when no new one is started.
            if (currentTask != null) {
                currentTask.cancel(true);
                currentTask = null;
            }

            // A request is made only when StringUtils.contains(token, lastServerSearch) is false.
            // lastServerSearch is cleared first, so later tokens are not compared with the old one
            // until this search finishes.
            if (!StringUtils.contains(token, lastServerSearch)) {
                lastServerSearch = null;

                currentTask = new SearchExecutor(getNavDoc().getDataSource()) {
                    @Override
                    protected void onDone(List<Map<String, Object>> result) {
                        // Results replace the adapter content and skip current members. While
                        // details are not loaded, every result is skipped.
                        recipientAdapter.clear();
                        for (Map<String, Object> targetPersonData : result) {
                            Recipient recipient = new Recipient(targetPersonData, getNavDoc().getMustacheTemplates());
                            if (getCurrentParticipants() != null && !getCurrentParticipants().containsKey(recipient.getId())) {
                                recipientAdapter.add(recipient);
                            }
                        }
                        recipientAdapter.notifyDataSetChanged();
                        viewHolder.add.showDropDown();

                        // Set only after results are shown.
                        lastServerSearch = token;
                    }
                };
                currentTask.execute(token);
            }
        }
    }

    /**
     * The letter avatar appears at once and stays until a photo finishes loading. It is called
     * only with keys of the current participant map.
     */
    private void displayPaxIcon(ImageView viewToSetImage, String fpOwner) {
        TextDrawable letterDrawable = getPaxLetterDrawable(fpOwner);
        viewToSetImage.setImageDrawable(letterDrawable);

        final String paxImgUrl = getCurrentParticipants().get(fpOwner).getImageUrl();
        loadPhotoImage(viewToSetImage, paxImgUrl);
    }

    private TextDrawable getPaxLetterDrawable(String fpOwner) {
        TextDrawable drawable;

        // The color comes from the person id, so a person keeps the same color across rebuilds.
        int paxColor = ColorGenerator.MATERIAL.getColor(fpOwner);

        // An id outside the map gives null. Otherwise the badge shows the first character of the
        // full name, so a name starting with M gives a round M.
        if(getCurrentParticipants().get(fpOwner) == null) {
            drawable = null;
        } else {
            String paxName1stLetter = getCurrentParticipants().get(fpOwner).getFullName().substring(0, 1);
            drawable = TextDrawable.builder().buildRound(paxName1stLetter, paxColor);
        }

        return drawable;
    }

    private void loadPhotoImage(ImageView viewToSetImage, String paxImgUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();

        String oldUrl = imageLoader.getLoadingUriForView(viewToSetImage);
        // A null URL keeps the letter avatar, and a URL the view is already loading (ignoring
        // case) is not restarted. Otherwise the pending load is cancelled so that an older image
        // cannot land later.
        if(paxImgUrl != null && (oldUrl == null || !oldUrl.equalsIgnoreCase(paxImgUrl))) {
            imageLoader.cancelDisplayTask(viewToSetImage);
            imageLoader.displayImage(paxImgUrl, viewToSetImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a completed load changes the drawable, cropped to a circle. Start,
                    // cancellation and failure leave the placeholder.
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(PrireRoApplication.getInstance().getResources(), loadedImage);
                    roundedBitmapDrawable.setCircular(true);
                    viewToSetImage.setImageDrawable(roundedBitmapDrawable);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
            });
        }
    }

    private boolean canKickUsers() {
        // Admin status means the active event's person id is in the nav doc's admin list.
        return getNavDoc().getAdminPidList().contains(PrireRoApplication.getInstance().getActiveEvent().getPersonId());
    }

    protected void loadTargetAudience() {
        // The active person's id is read once, before the load. Each delivery replaces the
        // adapter's whole list.
        final String activePersonId = PrireRoApplication.getInstance().getActiveEvent().getActivatedPerson().getId();

        getNavDoc().getParticipantList().getSourceLoader().loadSource(new SourceConsumer() {
            @Override
            public void onSourceLoaded(List targetAudiencePersonalData) {
                recipientAdapter.clear();

                for (Map<String, Object> targetPersonData : (List<Map<String, Object>>) targetAudiencePersonalData) {
                    Recipient recipient = new Recipient(targetPersonData, getNavDoc().getParticipantList().getMustacheTemplates());

                    // The current user and existing members are never offered; until details load, no one is.
                    if (!activePersonId.equals(recipient.getId()) && getCurrentParticipants() != null && !getCurrentParticipants().containsKey(recipient.getId())) {
                        recipientAdapter.add(recipient);
                    }
                }

            }
        });
    }

    public HashMap<String, MessageNavDoc.ParticipantDetails> getCurrentParticipants() {
        // Returns null while the details or their participant list are missing. Otherwise the map
        // is built once and reused until currentParticipants is cleared. A later entry with the
        // same id replaces an earlier one.
        HashMap<String, MessageNavDoc.ParticipantDetails> map = null;
        if(conversationDetails != null && conversationDetails.getParticipants() != null) {
            if(currentParticipants == null) {
                currentParticipants = new HashMap<>();
                for (MessageNavDoc.ParticipantDetails participantDetails : conversationDetails.getParticipants()) {
                    currentParticipants.put(participantDetails.getId(), participantDetails);
                }
            }
            map = currentParticipants;
        }
        return map;
    }

    public void onReloadTriggered() {
        // The old details stay in place until the new ones arrive, so a rebuild in the meantime
        // uses the old members. loadDetails clears the map again when it applies the result.
        currentParticipants = null;
        loadDetails();
    }

    @Override
    public ConversationDetailsViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Looks up each widget once by id. setupViews and the other methods reuse these references.
     */
    public class ConversationDetailsViewHolder extends NavFragmentView.NavFragmentViewHolder {
        public PrireRoEditText rename;
        public PrireRoEditText add;
        PrireRoButton leave;
        private TextView membersLabel;
        private TextView membersCount;
        private LinearLayout participantsContainer;

        public ConversationDetailsViewHolder(View view) {
            super(view);
            rename = view.findViewById(R.id.rename);
            add = view.findViewById(R.id.addParticipant);
            leave = view.findViewById(R.id.leave);

            membersLabel = view.findViewById(R.id.membersLabel);
            membersCount = view.findViewById(R.id.membersCount);
            participantsContainer = view.findViewById(R.id.participantsContainer);
        }
    }
}
