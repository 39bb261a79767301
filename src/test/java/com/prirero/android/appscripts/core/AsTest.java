/*
 * Base for script tests. It starts the app, installs one event through the sync screen with a
 * fixed activation code, and waits until that event is active. Scripts then run through the
 * current executor, and the callback fills the shared result and error references. runAndWait
 * blocks until one of them is set and fails the test on an error.
 */
package com.prirero.android.appscripts.core;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.models.AppScripts;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNull;

/** Scripts of the AW18 Summit event, installed as Alice does with her code. */
public abstract class AsTest extends AppTest {

    /**
     * Set by the script callbacks and read by the tests' waits; run resets both before each
     * script.
     */
    protected final AtomicReference<Object> result = new AtomicReference<>();
    protected final AtomicReference<Throwable> error = new AtomicReference<>();

    protected PrireRoActivity startWithEvent() throws InterruptedException {
        PrireRoActivity activity = startApp();
        SyncFragment.startSyncFragmentWithActCode("AWS-ALICE-7", false);
        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null);
        return activity;
    }

    /** Runs the event's script as the screens do; its result or error lands in the fields. */
    protected void run(String jsPath, Map<String, Object> params) throws IOException {
        // Clearing both first lets the later wait tell this run's outcome apart from an earlier
        // run's.
        result.set(null);
        error.set(null);
        AsExecutor.getInstance().runScript(AppScripts.INSTANCE.getJsSourceCode(jsPath), params, jsPath, new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object resultObj) {
                result.set(resultObj);
            }

            @Override
            public void onErrorResult(Throwable e) {
                error.set(e);
            }
        });
    }

    protected Object runAndWait(String jsPath, Map<String, Object> params) throws Exception {
        run(jsPath, params);
        // Either reference being set ends the wait, so a failing script does not hang the test.
        waitFor(() -> result.get() != null || error.get() != null);
        // An error fails the test here instead of the method returning a null result.
        assertNull(error.get());
        return result.get();
    }
}
