/*
 * Builds a horizontal row of overlapping round participant avatars, drawn either from bitmaps or
 * from initials on a random color. Each add call bumps numOfAvatarsAdded before anything else, and
 * that count decides the left margin and whether a new view is added. Up to MAX_NUM_OF_IMAGES
 * views are added; after that no view is added, and the last one, found through lastAvatarViewId,
 * is redrawn as a "+N" counter.
 */
package com.prirero.android.meeting

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Shader
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.amulyakhare.textdrawable.TextDrawable
import com.amulyakhare.textdrawable.util.ColorGenerator
import com.makeramen.roundedimageview.RoundedImageView
import com.prirero.android.utils.ScreenUtils

class ParticipantsRowView(val ctx: Context) : LinearLayout(ctx) {
    companion object {
        /**
         * Negative, so each avatar after the first overlaps the one before it by 12dp.
         */
        const val IMAGE_LEFT_MARGIN_DP = -12
        const val IMAGE_WIDTH_DP = 32;
        const val IMAGE_HEIGHT_DP = 32;
        const val AVATAR_TEXT_SIZE = 39
        const val IMAGE_CORNER_RADIUS_DIP = 30f
        const val IMAGE_BORDER_WIDTH_DIP = 2f
        const val MAX_NUM_OF_IMAGES = 4
    }

    /**
     * Holds the id of the newest avatar view; the counter redraws that view once the limit is
     * passed.
     */
    private var lastAvatarViewId = -1
    /**
     * Counts every add call, including avatars that are not shown, so it can exceed
     * MAX_NUM_OF_IMAGES.
     */
    private var numOfAvatarsAdded = 0

    init {
        id = View.generateViewId()
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.HORIZONTAL
    }

    fun addImageAvatar(bitmap: Bitmap) {
        // The increment has to come first: hasTooMany and isFirstImage both read the updated
        // count.
        numOfAvatarsAdded++

        if (hasTooMany()) {
            incrementImageCounter()
        } else {
            val roundedImageView = generateRoundedImageView()
            roundedImageView.setImageBitmap(bitmap)
            addView(roundedImageView)
        }
    }

    fun addInitialsAvatar(initials: String) {
        // Same order as in addImageAvatar; the count already includes this avatar when the limit
        // and margin are checked.
        numOfAvatarsAdded++

        if (hasTooMany()) {
            incrementImageCounter()
        } else {
            val imageView = generateImageView()
            val textDrawable = TextDrawable.builder().beginConfig()
                    .width(ScreenUtils.pxFromDp(ctx, IMAGE_WIDTH_DP))
                    .height(ScreenUtils.pxFromDp(ctx, IMAGE_HEIGHT_DP))
                    .fontSize(AVATAR_TEXT_SIZE)
                    .endConfig()
                    .buildRound(initials, getRandomColor())

            imageView.setImageDrawable(textDrawable)
            addView(imageView)
        }
    }

    // Replaces the last shown avatar with a "+N" counter of the hidden participants
    private fun incrementImageCounter() {
        // The nullable cast and the safe call below make this do nothing if no view has that id.
        val lastAvatarView = findViewById(lastAvatarViewId) as ImageView?
        val textDrawable = TextDrawable.builder().beginConfig()
                .width(ScreenUtils.pxFromDp(ctx, IMAGE_WIDTH_DP))
                .height(ScreenUtils.pxFromDp(ctx, IMAGE_HEIGHT_DP))
                .fontSize(AVATAR_TEXT_SIZE)
                .endConfig()
                .buildRound("+${numOfAvatarsAdded - MAX_NUM_OF_IMAGES + 1}", getRandomColor())

        lastAvatarView?.setImageDrawable(textDrawable)
    }

    private fun getRandomColor(): Int {
        // A new color is drawn on each call, so the counter changes color every time it is
        // redrawn.
        return ColorGenerator.MATERIAL.getRandomColor()
    }

    private fun generateRoundedImageView(): RoundedImageView {
        return with(RoundedImageView(ctx)) {
            id = View.generateViewId()

            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = getImageLayoutParams()
            cornerRadius = IMAGE_CORNER_RADIUS_DIP
            setBorderWidth(IMAGE_BORDER_WIDTH_DIP)
            setBorderColor(Color.WHITE)
            mutateBackground(true)
            tileModeX = Shader.TileMode.CLAMP
            tileModeY = Shader.TileMode.CLAMP
            isOval = true
            // Recording the id here lets incrementImageCounter find this view later.
            lastAvatarViewId = id
            this
        }
    }

    private fun generateImageView(): ImageView {
        return with(ImageView(ctx)) {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = getImageLayoutParams()
            lastAvatarViewId = id
            this
        }
    }

    private fun getImageLayoutParams(): LinearLayout.LayoutParams {
        val layoutParams = LinearLayout.LayoutParams(ScreenUtils.pxFromDp(ctx, IMAGE_WIDTH_DP), ScreenUtils.pxFromDp(ctx, IMAGE_HEIGHT_DP))

        // The count is already 1 while the first avatar is being built, so only that avatar keeps
        // a zero left margin.
        if (!isFirstImage()) {
            layoutParams.leftMargin = ScreenUtils.pxFromDp(ctx, IMAGE_LEFT_MARGIN_DP)
        }
        return layoutParams
    }

    private fun isFirstImage(): Boolean {
        return numOfAvatarsAdded == 1
    }

    private fun hasTooMany(): Boolean {
        // True from the fifth add call onward, when the count goes past MAX_NUM_OF_IMAGES (4).
        return numOfAvatarsAdded > MAX_NUM_OF_IMAGES
    }
}
