package com.prirero.android.utils.analytics.events;

import com.prirero.android.utils.analytics.properties.LoginProperty;

/**
 * A login (activation) attempt: its activation type (ActivationInfo.Type), brand and outcome.
 */
public class LoginEvent extends AnalyticEvent {

    public LoginEvent(Enum<?> activationType, String brand, LoginProperty.State state) {
        properties.put("type", activationType);
        properties.put("brand", brand);
        properties.put(LoginProperty.NAME, state);
    }

    @Override
    public String getName() {
        return "login";
    }
}
