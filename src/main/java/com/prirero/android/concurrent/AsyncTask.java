/*
 * Runs doInBackground on a shared cached thread pool and delivers the outcome through a
 * main-looper Handler, so success and error callbacks may touch views.
 */
package com.prirero.android.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.prirero.android.utils.PrireRoLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then onSuccess with its result, or onError with what it
 * threw, on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * Cached pool: threads are created on demand and reused, so tasks started together run in
     * parallel rather than one after another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params) throws Exception;

    protected void onSuccess(Result result) {
    }

    /**
     * The default only logs under the subclass's simple name; an override replaces that log.
     */
    protected void onError(Throwable error) {
        PrireRoLog.e(getClass().getSimpleName(), "Task failed", error);
    }

    public void execute(Params... params) {
        EXECUTOR.execute(() -> {
            try {
                Result result = doInBackground(params);
                MAIN_HANDLER.post(() -> onSuccess(result));
            } catch (Throwable error) {
                MAIN_HANDLER.post(() -> onError(error));
            }
        });
    }
}
