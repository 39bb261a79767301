/*
 * Sends GET and form POST requests to one fixed URL through the application's shared OkHttp
 * client. Each request method first builds its URL with buildUrl, which merges the constructor's
 * query parameters with those of the call. It then runs the call synchronously or enqueues it with
 * a callback. Both fields are set once in the constructor.
 */
package com.prirero.android.api;

import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.CharacterCodingException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One URL called with the app's OkHttpClient. The synchronous calls return the response whatever
 * its status; the caller reads and closes it.
 */
public class RemoteUrlLoader {

    private final String url;
    private final Map<String, String> queryParams;

    public RemoteUrlLoader(String url) {
        this(url, null);
    }

    public RemoteUrlLoader(String url, Map<String, String> queryParams) {
        this.url = url;
        this.queryParams = queryParams;
    }

    public Response get() throws IOException {
        return get(null);
    }

    public Response get(Map<String, String> query) throws IOException {
        // execute() blocks the calling thread until the response arrives, and it throws
        // IOException on network failure.
        return call(new Request.Builder().url(buildUrl(query))).execute();
    }

    /** Form POST; null values are left out. */
    public Response post(Map<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            // Fields with a null value are dropped from the form rather than sent empty.
            if (field.getValue() != null) {
                body.add(field.getKey(), field.getValue());
            }
        }
        // The POST URL carries only the constructor's query parameters.
        return call(new Request.Builder().url(buildUrl(null)).post(body.build())).execute();
    }

    public void getEnqueued(Map<String, String> query, Callback callback) throws MalformedURLException, CharacterCodingException {
        // Errors from building the URL are thrown here, before any request is made. Results reach
        // the callback later on OkHttp's dispatcher thread.
        call(new Request.Builder().url(buildUrl(query))).enqueue(callback);
    }

    private static Call call(Request.Builder request) {
        return PrireRoApplication.getInstance().getHttpClient().newCall(request.build());
    }

    /** The URL with the constructor's query parameters, then the call's. */
    private String buildUrl(Map<String, String> query) throws MalformedURLException, CharacterCodingException {
        Map<String, String> all = new LinkedHashMap<>();
        if (queryParams != null) {
            all.putAll(queryParams);
        }
        if (query != null) {
            // Call values replace constructor values that have the same key, and the key keeps its
            // first position. For example, {a=1,b=2} plus {b=3,c=4} gives a=1&b=3&c=4.
            all.putAll(query);
        }
        if (all.isEmpty()) {
            // With no parameters, the URL is returned as given and is never parsed.
            return url;
        }
        // new URL throws MalformedURLException for an invalid URL.
        UrlBuilder builder = UrlBuilder.fromUrl(new URL(url));
        for (Map.Entry<String, String> param : all.entrySet()) {
            builder.queryParam(param.getKey(), param.getValue());
        }
        return builder.toUrlString();
    }
}
