/*
 * Shows a conversation's messages and date or system notices as chat bubbles in a RecyclerView,
 * with one ConversationRowInfo per row. Each bind reads the row and its two neighbours: setupViews
 * fills the text and time and starts marking an unread row as read, then themeView picks the
 * bubble background, alignment and top spacing. A read is recorded by the nav document's
 * mark-as-read script when one is set, otherwise by writing a mail_status record to the active
 * event's database. addMessage replaces a row with the same id or inserts it in timestamp order,
 * and myPid decides which rows count as the user's own.
 */
package com.prirero.android.adapters.recyclerviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.helpers.StringUtils;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TimeHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.models.navdoc.MessageNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.ConversationRowInfo;
import com.prirero.android.utils.ScreenUtils;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import java8.util.stream.IntStreams;

import timber.log.Timber;

public class ConversationAdapter extends RecyclerModelAdapter<MessageNavDoc,
        ConversationAdapter.ConversationViewHolder, ConversationRowInfo> {

    /**
     * READ_VALUE goes into the stored read record; UNREAD_VALUE is the row status that starts a
     * mark-as-read when the row is bound.
     */
    public static final String READ_VALUE = "read";
    public static final String UNREAD_VALUE = "unread";

    /**
     * Status given to a row once its read is under way, so it no longer equals UNREAD_VALUE.
     */
    private static String IN_PROGRESS = "in_progress";

    protected static final String TAG = ConversationAdapter.class.getSimpleName();

    /**
     * Read once when the adapter is built, so an active event with an activated person must exist
     * by then; rows whose fpOwner equals it are drawn as the user's own.
     */
    private final String myPid = PrireRoApplication.getInstance()
            .getActiveEvent().getActivatedPerson().getId();

    /**
     * Translation key for the label shown in place of the time while a message is still sending.
     */
    private String SENDING_KEY = "newmessage_nav.sending";

    /**
     * Person id to display name; a sender with no entry here gets no bold name line above their
     * message.
     */
    private final Map<String, String> participantsPidAndNames;

    public ConversationAdapter(MessageNavDoc navDocument, Map<String, String> participantsPidAndNames) {
        super(navDocument);
        this.participantsPidAndNames = participantsPidAndNames;
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_conversation, viewGroup, false);
        return new ConversationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ConversationViewHolder conversationViewHolder, int position) {
        // The first and last rows get an empty ConversationRowInfo as the missing neighbour, so
        // the comparisons below need no bounds checks.
        ConversationRowInfo row = list.get(position);
        ConversationRowInfo previousRow;
        if (position != 0) {
            previousRow = list.get(position - 1);
        } else {
            previousRow = new ConversationRowInfo();
        }
        ConversationRowInfo nextRow = position != getLastPosition() ? list.get(position + 1) :
                new ConversationRowInfo();

        setupViews(conversationViewHolder, row, previousRow, nextRow);

        // Wider spacing when the sender changes or either row is a notice; two back-to-back
        // messages from the same person get the 8dp gap, a reply from someone else gets 16dp.
        boolean distinctSpace = !row.fpOwner.equals(previousRow.fpOwner) || isNotification(row) || isNotification(previousRow);
        themeView(conversationViewHolder, row, distinctSpace);
    }

    @SuppressLint("CheckResult")
    public void setupViews(ConversationViewHolder conversationViewHolder,
                           ConversationRowInfo data, ConversationRowInfo previousData,
                           ConversationRowInfo nextData) {

        // Binding an unread row marks it read off the main thread. The status turns "in_progress"
        // here on the binding thread, so binding the row again does not pass this filter and store
        // a second read record.
        Single.just(data)
                .filter(d -> d.status.equals(UNREAD_VALUE))
                .doOnSuccess(d -> d.status = IN_PROGRESS)
                .observeOn(Schedulers.io())
                .doOnSuccess(info -> markAsRead(info))
                .subscribe(info -> { }, Timber::e);

        boolean myMessage = isMessageMine(data);
        // Only the first message in a run from the same sender carries the name line.
        boolean messageFromNewSender = !data.fpOwner.equals(previousData.fpOwner);
        boolean isNotification = isNotification(data);

        // Links are detected in message rows only, not in notifications. The mask applies to the
        // text set after it.
        conversationViewHolder.body.setAutoLinkMask(isNotification ? 0 : Linkify.ALL);

        // Own messages, notices and senders without a known name fall through to plain text.
        if (!isNotification && !myMessage && participantsPidAndNames.get(data.fpOwner) != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder();

            if (messageFromNewSender) {
                String paxName = participantsPidAndNames.get(data.fpOwner);
                sb.append(paxName);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                // The span ends exclusive, so the newline and body appended after the name stay
                // normal weight.
                sb.setSpan(boldSpan, 0, paxName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                sb.append("\n");
            }
            sb.append(data.body);
            conversationViewHolder.body.setText(sb);
        } else {
            // The date notice is checked before the system notice, the same order themeView uses.
            if (isDateNotification(data)) {
                conversationViewHolder.body.setText(data.dateNotification);
            } else if (isSystemNotification(data)) {
                conversationViewHolder.body.setText(data.systemNotification);
            } else {
                conversationViewHolder.body.setText(data.body);
            }
        }

        // Notice rows keep whatever time text the recycled view had; the visibility check below
        // hides it.
        if (!isNotification) {
            if (!data.sending) {
                conversationViewHolder.time.setText(data.time);
            } else {
                String sendingMessage = TrHelper.getInstance().find(SENDING_KEY);
                // The lookup returns the key itself when no translation exists, which sends it to
                // the bundled strings instead.
                if (sendingMessage.equals(SENDING_KEY)) {
                    sendingMessage = TrHelper.getInstance().findBundled(SENDING_KEY);
                }
                conversationViewHolder.time.setText(sendingMessage);
            }
        }

        // The time shows only under the last of consecutive rows with the same time string, or
        // while sending; with three messages at "10:42" only the third shows it, and the last row
        // always differs from its empty neighbour unless its own time is null.
        boolean nextTimeDiffers = !Objects.equal(data.time, nextData.time);
        conversationViewHolder.time.setVisibility(!isNotification &&
                (nextTimeDiffers || data.sending) ? View.VISIBLE : View.GONE);
    }

    public void themeView(ConversationViewHolder conversationViewHolder, ConversationRowInfo data,
                          boolean distinctSpacing) {
        super.themeView(conversationViewHolder, data);

        JsonNode listRowDirectives = getRowDirectives();

        // Right-to-left for the user's messages mirrors the row so the bubble and time sit on the
        // right.
        conversationViewHolder.itemView.setLayoutDirection(
                isMessageMine(data) ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);

        LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams)
                conversationViewHolder.body.getLayoutParams();

        FrameLayout.LayoutParams rowParams = (FrameLayout.LayoutParams)
                conversationViewHolder.chatRow.getLayoutParams();

        // 16dp is the gap before notices and between senders, 8dp the gap within one sender's run.
        int bigMargin = ScreenUtils.pxFromDp(conversationViewHolder.itemView.getContext(), 16);
        int smallMargin = ScreenUtils.pxFromDp(conversationViewHolder.itemView.getContext(), 8);

        if (isNotification(data)) {
            bodyParams.gravity = Gravity.CENTER_HORIZONTAL;
            rowParams.topMargin = bigMargin;
            if (isDateNotification(data)) {
                // Date notices have no bubble drawable; only the theme styles them.
                conversationViewHolder.body.setBackground(null);
                Themer.themeChatBubble("chat_dates", conversationViewHolder.body, listRowDirectives);
            } else if (isSystemNotification(data)) {
                conversationViewHolder.body.setBackground(
                        getResources(conversationViewHolder).getDrawable(R.drawable.shape_chat_bubble_notification));
                Themer.themeChatBubble("chat_notifications", conversationViewHolder.body,
                        listRowDirectives);
            }
        } else {
            // Non-notice rows set all of background, gravity and link colour each time, because
            // recycled views keep the last row's values.
            rowParams.topMargin = distinctSpacing ? bigMargin : smallMargin;

            if (isMessageMine(data)) {
                conversationViewHolder.body.setBackground(
                        getResources(conversationViewHolder).getDrawable(R.drawable.shape_chat_bubble_mine));
                Themer.themeChatBubble("body", conversationViewHolder.body, listRowDirectives);
                bodyParams.gravity = Gravity.RIGHT;
                conversationViewHolder.body.setLinkTextColor(Color.WHITE);
            } else {
                conversationViewHolder.body.setBackground(
                        getResources(conversationViewHolder).getDrawable(R.drawable.shape_chat_bubble_others));
                Themer.themeOthersChatBubble("body", conversationViewHolder.body, listRowDirectives);
                bodyParams.gravity = Gravity.LEFT;
                conversationViewHolder.body.setLinkTextColor(Color.BLACK);

            }
        }

        // The params were changed in place; setting them again makes the views lay out with the
        // new gravity and margin.
        conversationViewHolder.body.setLayoutParams(bodyParams);
        conversationViewHolder.chatRow.setLayoutParams(rowParams);

        Themer.themeTextView("datetime", conversationViewHolder.time, listRowDirectives);

        // Caps bubble width at the message_text_width dimension so long text wraps instead of
        // spanning the row.
        int messageTextMaxWidth = (int) getResources(conversationViewHolder).getDimension(R.dimen.message_text_width);
        conversationViewHolder.body.setMaxWidth(messageTextMaxWidth);
    }

    public Resources getResources(ConversationViewHolder conversationViewHolder) {
        Context context = conversationViewHolder.itemView.getContext();
        return context.getResources();
    }

    private boolean isMessageMine(ConversationRowInfo data) {
        return myPid.equals(data.fpOwner);
    }

    private boolean isNotification(ConversationRowInfo data) {
        // A row is a notice if either notice field is non-blank, whatever its body holds.
        return !StringUtils.isBlank(data.dateNotification)
                || !StringUtils.isBlank(data.systemNotification);
    }

    private boolean isDateNotification(ConversationRowInfo data) {
        return !StringUtils.isBlank(data.dateNotification);
    }

    private boolean isSystemNotification(ConversationRowInfo data) {
        return !StringUtils.isBlank(data.systemNotification);
    }

    private void markAsRead(ConversationRowInfo conversationData) throws IOException {
        // Runs on the io thread after setupViews has already set the same status.
        conversationData.status = IN_PROGRESS;
        markAsRead(conversationData.id, conversationData.conversationId);
    }

    private void markAsRead(String messageId, String conversationId) throws IOException {
        Map<String, Object> messageReadInfo = new HashMap<String, Object>();

        // parent_mail holds the message id being marked read; these two keys reach both the script
        // and the database record.
        messageReadInfo.put("parent_mail", messageId);
        messageReadInfo.put("conversation_id", conversationId);

        storeMessageReadInfo(messageReadInfo);
    }

    private void storeMessageReadInfo(Map<String, Object> messageReadInfo) throws IOException {
        // A configured script handles the read entirely; only without one is the legacy record
        // built and written locally.
        AppScriptInfo jsInfo = navDoc.getActions().getMarkMessageAsRead();
        if(jsInfo != null) {
            AsExecutor.getInstance().runScript(jsInfo, "messageReadInfo", messageReadInfo);
        } else {
            addLegacyData(messageReadInfo);
            PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
            db.create(messageReadInfo);
        }
    }

    /**
     * Adds the owner, a seconds timestamp and the read status so the stored document forms a
     * complete mail_status record.
     */
    private void addLegacyData(Map<String, Object> messageReadInfo) {
        messageReadInfo.put("fp_type", "mail_status");
        messageReadInfo.put("fp_owner", myPid);
        messageReadInfo.put("timestamp", TimeHelper.currentTimeSeconds());
        messageReadInfo.put("status", READ_VALUE);
        messageReadInfo.put("fp_repl", "safe");
    }

    /**
     * Returns the row's new position, or -1 when the id is null or empty and nothing is added; a
     * known id replaces its row in place.
     */
    public int addMessage(ConversationRowInfo newRowInfo) {
        int position = -1;
        if (!Strings.isNullOrEmpty(newRowInfo.id)) {
            position = IntStreams.range(0, list.size())
                    .filter(i -> list.get(i).id.equals(newRowInfo.id))
                    .findFirst().orElse(-1);

            if (position != -1) {
                replaceItem(newRowInfo, position);
            } else {

                // Inserts before the first row with a later timestamp, so equal timestamps go
                // after existing rows; with timestamps 10, 20, 30 a new 20 lands at position 2,
                // and a new 40 at list.size().
                position = IntStreams.range(0, list.size())
                        .filter(i -> list.get(i).timestampSeconds > newRowInfo.timestampSeconds)
                        .findFirst().orElse(list.size());
                addItem(position, newRowInfo);
            }
        }

        return position;
    }

    public ConversationRowInfo getLastItem() {
        // Empty adapters throw instead of returning null, since a reply needs an earlier message.
        if (isEmpty()) throw new IllegalStateException("Previous message is required to reply!");

        return getItem(getLastPosition());
    }

    /**
     * Looks up the row container, body text and time text once per inflated row_conversation view.
     */
    public static class ConversationViewHolder extends RecyclerModelAdapter.ViewHolder {
        public LinearLayout chatRow;
        public TextView body;
        public TextView time;

        ConversationViewHolder(final View view) {
            super(view);

            chatRow = view.findViewById(R.id.chat_row);
            body = view.findViewById(R.id.body);
            time = view.findViewById(R.id.time);
        }
    }
}
