package com.prirero.android.helpers;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Applies theme directives (a nav's or a block's JSON) to views. Each directive is optional; a
 * view keeps its own look for what the directives leave out.
 */
public final class Themer {

    private Themer() {
    }

    /** directives.key.font_color → text colour. */
    public static void themeTextView(String key, TextView textView, JsonNode directives) {
        JsonNode color = directives.path(key).path("font_color");
        if (color.isTextual()) {
            textView.setTextColor(parse(color, textView.getCurrentTextColor()));
        }
    }

    /** directives.background_color → background colour. */
    public static void themeBackgroundView(View view, JsonNode directives) {
        JsonNode color = directives.path("background_color");
        if (color.isTextual()) {
            view.setBackgroundColor(parse(color, 0));
        }
    }

    /** directives.key.tint_color → image tint. */
    public static void themeImageView(String key, ImageView imageView, JsonNode directives) {
        JsonNode color = directives.path(key).path("tint_color");
        if (color.isTextual()) {
            imageView.setColorFilter(parse(color, 0), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * directives.key.background_color → list background, unless the list inflater defines its own
     * list look.
     */
    public static void themeRecyclerView(String key, RecyclerView recyclerView, JsonNode directives,
                                         boolean isInflaterListDefined) {
        if (!isInflaterListDefined) {
            themeBackgroundView(recyclerView, directives.path(key));
        }
    }

    /** directives.key.font_color → text colour; directives.key.background_color → bubble tint. */
    public static void themeChatBubble(String key, TextView bubble, JsonNode directives) {
        themeTextView(key, bubble, directives);
        JsonNode color = directives.path(key).path("background_color");
        if (color.isTextual() && bubble.getBackground() != null) {
            bubble.setBackgroundTintList(ColorStateList.valueOf(parse(color, 0)));
        }
    }

    /** Others' bubbles read the "others_" + key directives. */
    public static void themeOthersChatBubble(String key, TextView bubble, JsonNode directives) {
        themeChatBubble("others_" + key, bubble, directives);
    }

    private static int parse(JsonNode color, int defaultColor) {
        return ThemeHelper.getInstance().parseColor(color.asText(), defaultColor);
    }
}
