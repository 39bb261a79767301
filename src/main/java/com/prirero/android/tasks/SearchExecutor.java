package com.prirero.android.tasks;

import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.ds.DataSource;
import com.prirero.android.models.ds.SourceLoader;

import java.util.List;
import java.util.Map;

/**
 * Searches a data source for a typed token off the main thread; onDone gets the rows on the main
 * thread unless the search was cancelled.
 */
public abstract class SearchExecutor {

    private final DataSource dataSource;
    private volatile boolean cancelled;

    public SearchExecutor(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    protected abstract void onDone(List<Map<String, Object>> result);

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
    }

    public void execute(String token) {
        new AsyncTask<String, Void, List<Map<String, Object>>>() {
            @Override
            protected List<Map<String, Object>> doInBackground(String... tokens) throws Exception {
                return SourceLoader.loadRows(dataSource, tokens[0]);
            }

            @Override
            protected void onSuccess(List<Map<String, Object>> rows) {
                if (!cancelled) {
                    onDone(rows);
                }
            }
        }.execute(token);
    }
}
