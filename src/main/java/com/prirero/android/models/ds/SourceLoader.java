/*
 * Turns a DataSource into rows and hands them to a SourceConsumer. loadSource sends a map source
 * to an app script run through AsExecutor, and any other source to an AsyncTask that calls
 * loadRows. loadRows is static, so other callers can use it with a search token. A loader made by
 * forDataSource also carries a document id, which load reads from the active event's database as
 * an RxJava Single.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.RemoteUrlLoader;
import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.models.AppScriptInfo;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.reactivex.Single;
import okhttp3.Response;

/**
 * Loads the rows of a data source off the main thread (see DataSource for the kinds of source).
 */
public class SourceLoader {

    private final DataSource dataSource;
    /**
     * Null for loaders made with the public constructor; only load reads it, so load needs a
     * loader from forDataSource.
     */
    private final String id;

    public SourceLoader(DataSource dataSource) {
        this(dataSource, null);
    }

    private SourceLoader(DataSource dataSource, String id) {
        this.dataSource = dataSource;
        this.id = id;
    }

    /** A loader of the one document with this id in the event database. */
    public static SourceLoader forDataSource(DataSource dataSource, String id) {
        return new SourceLoader(dataSource, id);
    }

    public void loadSource(SourceConsumer consumer) {
        // A map source describes an app script ({"js_path", "params"}), so it never goes through
        // loadRows.
        if (dataSource.getSource() instanceof Map) {
            loadScriptSource(consumer);
            return;
        }
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected List<Map<String, Object>> doInBackground(Void... params) throws Exception {
                // The token is always null here; only callers that call loadRows directly can pass
                // a search token.
                return loadRows(dataSource, null);
            }

            @Override
            protected void onSuccess(List<Map<String, Object>> rows) {
                consumer.onSourceLoaded(rows);
            }

            @Override
            protected void onError(Throwable error) {
                // super.onError runs first, and then the consumer is told; the error itself is not
                // passed on.
                super.onError(error);
                consumer.onError();
            }
        }.execute();
    }

    /** The rows of a script source: its result as the script engine gives it (Rhino objects). */
    private void loadScriptSource(SourceConsumer consumer) {
        AppScriptInfo script = ObjectMapperFactory.getObjectMapper().convertValue(dataSource.getSource(), AppScriptInfo.class);
        try {
            AsExecutor.getInstance().runScript(script, new OnScriptExecutedCallBack() {
                @Override
                @SuppressWarnings("unchecked")
                public void onSuccessResult(Object rows) {
                    // Both script callbacks post to the UI thread, so the consumer gets the result
                    // on the main thread either way. The cast is unchecked, so the shape of the
                    // script result is not checked here.
                    AppHelper.INSTANCE.runOnUiThread(() -> consumer.onSourceLoaded((List<Map<String, Object>>) rows));
                }

                @Override
                public void onErrorResult(Throwable error) {
                    AppHelper.INSTANCE.runOnUiThread(consumer::onError);
                }
            });
        } catch (Exception e) {
            // If the script can't be started, the consumer is told at once on the calling thread,
            // not posted to the UI thread as the callback errors are.
            consumer.onError();
        }
    }

    /** This loader's document, read as T. */
    public <T> Single<T> load(TypeReference<T> type) {
        // Single.fromCallable defers the database read until the Single is subscribed to, so it
        // runs on whatever scheduler the subscriber picks.
        return Single.fromCallable(() -> ObjectMapperFactory.getObjectMapper().convertValue(
                database().get(Map.class, id), type));
    }

    /**
     * The rows of a source: a URL is asked with the params (and "token" for a search); a document
     * type gives the event's documents of that type whose fields agree with the params they have.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> loadRows(DataSource dataSource, String token) throws Exception {
        Object source = dataSource.getSource();
        // The checks run in order: a list is returned as is, null gives an empty list, text
        // starting with "http" is a URL, and any other value is taken as a document type.
        if (source instanceof List) {
            return (List<Map<String, Object>>) source;
        }
        if (source == null) {
            return Collections.emptyList();
        }
        // Any source whose text starts with "http", "https" included, is treated as a URL.
        if (source.toString().startsWith("http")) {
            Map<String, String> query = new HashMap<>();
            for (Map.Entry<String, Object> param : dataSource.getParams().entrySet()) {
                // Each value is turned into text: a param 5 is sent as "5", and a null value as
                // "null".
                query.put(param.getKey(), String.valueOf(param.getValue()));
            }
            if (token != null) {
                query.put("token", token);
            }
            try (Response response = new RemoteUrlLoader(source.toString()).get(query)) {
                if (!response.isSuccessful()) {
                    // An unsuccessful answer is thrown as an IOException, so the caller's error
                    // path runs instead of an empty list coming back.
                    throw new IOException("Data source answered HTTP " + response.code());
                }
                return ObjectMapperFactory.getObjectMapper().readValue(response.body().bytes(), List.class);
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> doc : database().query(Collections.singletonMap("fp_type", source))) {
            boolean matches = true;
            for (Map.Entry<String, Object> param : dataSource.getParams().entrySet()) {
                // A param only filters documents that have its key. With params {"room": "A"}, a
                // doc with room "A" passes, a doc with no room passes, and a doc with room "B" is
                // dropped.
                matches &= !doc.containsKey(param.getKey()) || Objects.equals(param.getValue(), doc.get(param.getKey()));
            }
            if (matches) {
                rows.add(doc);
            }
        }
        return rows;
    }

    private static PrireRoDatabase database() {
        // Reads whichever event is active at the time of the call, not when the loader was built.
        return PrireRoApplication.getInstance().getActiveEvent().getEventDatabase();
    }
}
