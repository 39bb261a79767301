package com.prirero.android.tasks;

import com.prirero.android.models.InvitationResponse;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

/**
 * Sends the credentials to a third-party login endpoint, which answers with the invitations of
 * that login (success, null for an empty reply) or an HTTP error (failed; 401 = wrong
 * credentials).
 */
public abstract class LoadInvitationsFromThirdPartyLoginTask extends ActivationFormTask {

    public LoadInvitationsFromThirdPartyLoginTask(String endpoint, Map<String, String> credentials) {
        super(endpoint, credentials);
    }

    @Override
    protected void onSuccess(Response response) {
        if (!response.isSuccessful()) {
            failed(response.code());
            return;
        }
        InvitationResponse invitationResponse;
        try {
            byte[] body = response.body().bytes();
            invitationResponse = body.length == 0 ? null : ObjectMapperFactory.getObjectMapper().readValue(body, InvitationResponse.class);
        } catch (IOException e) {
            onError(e);
            return;
        }
        success(invitationResponse);
    }

    protected abstract void success(InvitationResponse invitationResponse);

    protected abstract void failed(int httpCode);
}
