package com.prirero.android.tasks;

import com.prirero.android.api.DirectoryService;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.InvitationResponse;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Loads the invitations of an email or account-login account (id and token) from the directory
 * service. An HTTP error (401 for a token the server does not know) goes to onError.
 */
public class LoadEmailInvitationsTask extends AsyncTask<Void, Void, InvitationResponse> {

    private final String id;
    private final String token;

    public LoadEmailInvitationsTask(String id, String token) {
        this.id = id;
        this.token = token;
    }

    @Override
    protected InvitationResponse doInBackground(Void... voids) throws Exception {
        Map<String, String> query = new HashMap<>();
        query.put("id", id);
        query.put("token", token);
        try (Response response = new RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/invitations").get(query)) {
            if (!response.isSuccessful()) {
                throw new IOException("Invitations: HTTP " + response.code());
            }
            return ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), InvitationResponse.class);
        }
    }
}
