/*
 * Jackson fills a card element's text, setupView then builds a padded TextView for it, and getView
 * returns that view.
 */
package com.prirero.android.cardblock.elements;

import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;

/**
 * A text element of a card.
 */
public class CardElementImpl implements CardElement {

    @JsonProperty("text") private String text;
    @JsonIgnore private TextView view;

    @Override
    public void setupView() {
        // Built on the application context, not an activity; getView returns null until setupView
        // has run.
        view = new TextView(PrireRoApplication.getInstance());
        view.setText(text);
        // Padding is in pixels: 24 left and right, 12 top and bottom.
        view.setPadding(24, 12, 24, 12);
    }

    @Override
    public View getView() {
        return view;
    }
}
