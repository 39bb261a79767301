/*
 * Builds a conversation member row entirely in code: a vertical layout holding a horizontal row of
 * a 40 dp avatar, a text column and an overflow icon, with a divider below. The description and
 * overflow icon start hidden. setDescription and setOverflowMenu each make their view visible, and
 * nothing here hides them again. Callers load the avatar through getAvatarImageView.
 */
package com.prirero.android.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.prirero.android.utils.ScreenUtils;

/**
 * A member row of a conversation: avatar, name, description, an overflow button (shown once it has
 * a menu) and a divider below.
 */
public class PrireRoConversationPersonLayout extends LinearLayout {

    private final ImageView avatar;
    private final TextView name;
    private final TextView description;
    private final ImageView overflow;
    private final View divider;

    public PrireRoConversationPersonLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int avatarSize = ScreenUtils.pxFromDp(context, 40);
        avatar = new ImageView(context);
        row.addView(avatar, avatarSize, avatarSize);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(ScreenUtils.pxFromDp(context, 12), 0, 0, 0);
        name = new TextView(context);
        description = new TextView(context);
        description.setVisibility(GONE);
        texts.addView(name);
        texts.addView(description);
        // Zero width with weight 1 gives the text column whatever width the avatar and icon leave,
        // which pushes the icon to the right edge.
        row.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        overflow = new ImageView(context);
        overflow.setImageResource(android.R.drawable.ic_menu_more);
        overflow.setVisibility(GONE);
        row.addView(overflow);
        addView(row);
        divider = new View(context);
        divider.setBackgroundColor(0x1F000000);
        // The height is one raw pixel, not dp, so the divider stays a hairline at any density.
        addView(divider, LayoutParams.MATCH_PARENT, 1);
    }

    public void setName(String text) {
        name.setText(text);
    }

    public void setDescription(String text) {
        description.setText(text);
        // Any call shows the description, even when the text is empty.
        description.setVisibility(VISIBLE);
    }

    public ImageView getAvatarImageView() {
        return avatar;
    }

    public void setDividerVisibility(boolean visible) {
        divider.setVisibility(visible ? VISIBLE : GONE);
    }

    public View getOverflowView() {
        return overflow;
    }

    public void setOverflowMenu(PopupMenu popupMenu) {
        overflow.setVisibility(VISIBLE);
        // Each tap shows the same PopupMenu instance that was passed in.
        overflow.setOnClickListener(v -> popupMenu.show());
    }
}
