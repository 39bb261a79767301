package com.prirero.android.ui.views;

import android.support.annotation.NonNull;

import timber.log.Timber;

/**
 * The view of a screen that sends messages.
 */
public interface MessagingView {

    /** The text the user typed for the message, never null. */
    @NonNull
    String getUserInputForSending();

    default void notifyMessageSendError(Throwable t) {
        Timber.e(t, "Unable to send the message");
    }
}
