package com.prirero.android.tasks;

import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.concurrent.AsyncTask;

import java.util.Map;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * POSTs an activation form to its endpoint. onSuccess gets the response whatever its status, with
 * the body already read, so it can be used on the main thread.
 */
public class ActivationFormTask extends AsyncTask<Void, Void, Response> {

    private final String endpoint;
    private final Map<String, String> params;

    public ActivationFormTask(String endpoint, Map<String, String> params) {
        this.endpoint = endpoint;
        this.params = params;
    }

    @Override
    protected Response doInBackground(Void... voids) throws Exception {
        try (Response response = new RemoteUrlLoader(endpoint).post(params)) {
            ResponseBody body = response.body();
            return response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
        }
    }
}
