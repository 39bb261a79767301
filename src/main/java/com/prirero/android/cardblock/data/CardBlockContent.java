/*
 * Jackson-mapped content of a card block: the "elements", "theme" and "action" keys of the block's
 * data fill the three fields, which plain getters hand back unchanged.
 */
package com.prirero.android.cardblock.data;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.models.block.BlockContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A card: its elements top to bottom, its theme and the action a tap runs.
 */
public class CardBlockContent extends BlockContent {

    /**
     * Starts as an empty list, so a card whose data has no "elements" key yields an empty list
     * from getElements.
     */
    @JsonProperty("elements") private List<CardElementImpl> elements = new ArrayList<>();
    @JsonProperty("theme") private CardBlockTheme cardBlockTheme;
    @JsonProperty("action") private CardBlockAction cardBlockAction;

    public List<CardElementImpl> getElements() {
        return elements;
    }

    public CardBlockTheme getCardBlockTheme() {
        return cardBlockTheme;
    }

    public CardBlockAction getCardBlockAction() {
        return cardBlockAction;
    }

    /**
     * Nested object read from the "theme" key; the background colour stays the raw string the JSON
     * gives, null when absent.
     */
    public static class CardBlockTheme {
        @JsonProperty("background_color") private String backgroundColor;

        public String getBackgroundColor() {
            return backgroundColor;
        }
    }
}
