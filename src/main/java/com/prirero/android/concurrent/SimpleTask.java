package com.prirero.android.concurrent;

/**
 * An AsyncTask without parameters or result: doInBackground on a worker thread, then onSuccess
 * (or onError) on the main thread.
 */
public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {

    protected abstract void doInBackground() throws Exception;

    protected void onSuccess() {
    }

    @Override
    protected final Void doInBackground(Void... params) throws Exception {
        doInBackground();
        return null;
    }

    @Override
    protected final void onSuccess(Void result) {
        onSuccess();
    }

    public void execute() {
        super.execute();
    }
}
