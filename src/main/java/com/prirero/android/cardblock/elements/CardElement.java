package com.prirero.android.cardblock.elements;

import android.view.View;

/**
 * One element of a card.
 */
public interface CardElement {

    void setupView();

    View getView();
}
