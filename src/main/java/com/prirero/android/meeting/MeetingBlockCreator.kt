/*
 * Fills a meeting block's views from a MeetingContent: title, location, a long-style date, a
 * start–end time range, a status icon and a row of participant avatars. setupBlockView is the
 * entry point and calls the @VisibleForTesting helpers in turn, all writing through the shared
 * viewHolder and reading drawables and colors from app.resources. Times arrive in seconds and are
 * turned into milliseconds before formatting. Avatar images load asynchronously, so the avatar row
 * is placed in the container before every bitmap has arrived and fills in as callbacks fire.
 */
package com.prirero.android.meeting

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.support.annotation.VisibleForTesting
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.FailReason
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.prirero.android.R
import com.prirero.android.helpers.Themer
import com.prirero.android.meeting.data.MeetingContent
import com.prirero.android.meeting.data.MeetingParticipant
import com.prirero.android.models.block.BlockCreator
import com.prirero.android.models.block.NewBlockCreator

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

class MeetingBlockCreator : NewBlockCreator<MeetingContent, MeetingBlockCreator.MeetingViewHolder>() {
    /**
     * Calls super first, then writes each view from blockContent, and returns this so calls can
     * chain.
     */
    override fun setupBlockView(): MeetingBlockCreator {
        super.setupBlockView()

        viewHolder.titleTextView.text = blockContent.title

        // The plain circle set here is the background that setBackgroundTintAndImageDrawable later
        // tints, so it must be set before updateStatusImage runs.
        viewHolder.statusImageView.background = app.resources.getDrawable(R.drawable.circle, null)

        viewHolder.locationTextView.text = blockContent.location

        viewHolder.dateTextView.text = SimpleDateFormat.getDateInstance(DateFormat.LONG)
                .format(Date(secondsToMillis(blockContent.startTime)))

        viewHolder.timeTextView.text = getStartAndEndTimeFormatted(blockContent)

        updateStatusImage(MeetingStatusType.fromString(blockContent.status))

        // A new ParticipantsRowView is made on each setup, so its avatar count and overflow
        // counter start from zero.
        addParticipantsAvatar(ImageLoader.getInstance(), ParticipantsRowView(app), blockContent.participants)
        return this
    }

    @VisibleForTesting
    fun secondsToMillis(seconds: Long): Long {
        return 1000 * seconds
    }

    @VisibleForTesting
    fun updateStatusImage(meetingStatusType: MeetingStatusType) {
        when (meetingStatusType) {
            MeetingStatusType.YES -> setBackgroundTintAndImageDrawable(R.color.green, R.drawable.ic_check)
            MeetingStatusType.NO -> setBackgroundTintAndImageDrawable(R.color.red, R.drawable.ic_cross)
            MeetingStatusType.MAYBE -> setBackgroundTintAndImageDrawable(R.color.gray_mid, R.drawable.ic_question_mark)
            MeetingStatusType.UNKNOWN -> setBackgroundTintAndImageDrawable(R.color.gray_mid, R.drawable.ic_question_mark)
        }
    }

    @VisibleForTesting
    fun setBackgroundTintAndImageDrawable(backgroundColor: Int, drawableRes: Int) {
        viewHolder.statusImageView.backgroundTintList = ColorStateList.valueOf(app.resources.getColor(backgroundColor))
        viewHolder.statusImageView.setImageDrawable(app.resources.getDrawable(drawableRes, null))
    }

    @VisibleForTesting
    fun getStartAndEndTimeFormatted(blockContent: MeetingContent): String {

        val startTimeFromMillis = DateTime(TimeUnit.SECONDS.toMillis(blockContent.startTime))
        val endTimeFromMillis = DateTime(TimeUnit.SECONDS.toMillis(blockContent.endTime))

        return "${formatTime(startTimeFromMillis.hourOfDay, startTimeFromMillis.minuteOfHour)} - " +
                formatTime(endTimeFromMillis.hourOfDay, endTimeFromMillis.minuteOfHour)
    }

    @VisibleForTesting
    fun formatTime(hours: Int, minutes: Int): String {
        return "%02d:%02d".format(hours, minutes)
    }

    @VisibleForTesting
    fun addParticipantsAvatar(imageLoader: ImageLoader, participantsRowView: ParticipantsRowView, participants: List<MeetingParticipant>) {

        participants.forEach {
            if (it.imageUrl.isBlank()) {
                participantsRowView.addInitialsAvatar(getNameAndLastNameInitials(it))

            } else {
                imageLoader.loadImage(it.imageUrl, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String, view: View?, loadedImage: Bitmap) {
                        participantsRowView.addImageAvatar(loadedImage)
                    }

                    // it is still the participant from forEach, so the fallback initials belong to
                    // the same person whose image failed.
                    override fun onLoadingFailed(imageUri: String?, view: View?, failReason: FailReason?) {
                        // After a failed load the initials are shown instead.
                        participantsRowView.addInitialsAvatar(getNameAndLastNameInitials(it))
                    }
                })
            }
        }
        // Runs right after the loads are started, not after they finish; avatars from later
        // callbacks go into a row that is already on screen.
        updateParticipantsContainerLayout(participantsRowView)
    }

    @VisibleForTesting
    fun updateParticipantsContainerLayout(participantsRowView: ParticipantsRowView) {
        // Clearing first keeps a rerun of setupBlockView from stacking a second avatar row in the
        // container.
        viewHolder.participantsContainerLinearLayout.removeAllViews()
        viewHolder.participantsContainerLinearLayout.addView(participantsRowView)
    }

    @VisibleForTesting
    fun getNameAndLastNameInitials(participant: MeetingParticipant): String {
        // If either name part is blank, falls back to the first character of fullName (none when
        // it is empty too). For example, "Ada" and "Lovelace" give "AL".
        if (participant.name.isBlank() || participant.lastName.isBlank()) {
            return participant.fullName.take(1).toUpperCase()
        }
        return "${participant.name[0].toUpperCase()}${participant.lastName[0].toUpperCase()}"
    }

    /**
     * Hands the title view and the content view, together with blockDirectives, to Themer, and
     * returns this for chaining.
     */
    override fun themeBlockView(): MeetingBlockCreator {
        Themer.themeTextView("title", viewHolder.titleTextView, blockDirectives)
        Themer.themeBackgroundView(viewHolder.blockContentView, blockDirectives)

        return this
    }

    /**
     * Looks up each child view once, when the holder is built; the participants container is the
     * view with id rightLinearLayout.
     */
    class MeetingViewHolder(private val blockViewGroup: ViewGroup) : BlockCreator.BlockViewHolder(blockViewGroup) {
        val titleTextView = blockViewGroup.findViewById(R.id.titleTextView) as TextView
        val statusImageView = blockViewGroup.findViewById(R.id.statusImageView) as ImageView
        val locationTextView = blockViewGroup.findViewById(R.id.locationTextView) as TextView
        val dateTextView = blockViewGroup.findViewById(R.id.dateTextView) as TextView
        val timeTextView = blockViewGroup.findViewById(R.id.timeTextView) as TextView
        val participantsContainerLinearLayout = blockViewGroup.findViewById(R.id.rightLinearLayout) as LinearLayout
    }
}
