package com.prirero.android.utils.analytics.properties;

/**
 * The outcome property of a login event.
 */
public final class LoginProperty {

    public static final String NAME = "state";

    public enum State { Ok, Ko, Unknown }

    private LoginProperty() {
    }
}
