package com.prirero.android.tasks;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.JsEngine;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.models.MeDoc;
import com.prirero.android.models.PrireRoEvent;

/**
 * Removes an installed event from the MeDoc and deletes its database. The result tells whether it
 * was the active event.
 */
public class RemoveEventTask extends AsyncTask<PrireRoEvent, Void, Boolean> {

    @Override
    protected Boolean doInBackground(PrireRoEvent... events) throws Exception {
        MeDoc.get().blockingGet().removeEvent(events[0]);
        return events[0].equals(PrireRoApplication.getInstance().getActiveEvent());
    }

    /**
     * Also leaves the removed event when it was the active one.
     */
    public static class RemoveEventAndResetUiTask extends RemoveEventTask {

        /**
         * Runs the task for one event (no generic varargs array).
         */
        public void safelyExecute(PrireRoEvent event) {
            execute(new PrireRoEvent[]{event});
        }

        /** The active event's scripts stop with it: the null-state executor stands until another event opens. */
        @Override
        protected Boolean doInBackground(PrireRoEvent... events) throws Exception {
            boolean wasActive = super.doInBackground(events);
            if (wasActive) {
                JsEngine.getInstance().killExecutor();
            }
            return wasActive;
        }

        @Override
        protected void onSuccess(Boolean wasActive) {
            if (wasActive) {
                PrireRoApplication.getInstance().setActiveEvent(null);
            }
        }
    }
}
