/*
 * Follows the script executors across event changes. The executor in use after one event's code is
 * entered is kept, and adding a second event from the list must bring a different, working Rhino
 * executor. Removing the current event leaves no active event and a null-state executor. Choosing
 * a remaining event from the list then restores a working executor, which is checked by running a
 * counting script through it directly.
 */
package com.prirero.android.appscripts.core;

import android.support.v7.app.AlertDialog;

import com.google.common.collect.ImmutableMap;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.appscripts.rhino.RhinoAsExecutor;
import com.prirero.android.fragments.EventListAppTest;
import com.prirero.android.models.AppScripts;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** AS-LIFECYCLE: a new executor for each event that becomes active; none runs once the active event is removed. */
public class AsLifecycleTest extends EventListAppTest {

    @Test
    public void eachEventGetsNewRuntimesAndRemovingTheActiveOneStopsScripts() throws Exception {
        launch();
        enterCode("DWK-CAROL-9");
        waitFor(() -> fragment(activity, "home") != null && "ev-workshop".equals(PrireRoApplication.getInstance().getActiveEvent().getEventId()));
        // Kept so it can be compared with the executor in use once the next event becomes active.
        AsExecutor first = AsExecutor.getInstance();

        openListInEvent();
        view("events", R.id.event_list_add).performClick();
        enterSummitCode("AWS-BOB-3");
        assertNotSame(first, AsExecutor.getInstance());
        // The new executor must be a Rhino one and not the null-state one.
        assertTrue(AsExecutor.getInstance() instanceof RhinoAsExecutor && !(AsExecutor.getInstance() instanceof RhinoAsExecutor.NullStateAsExecutor));

        openListInEvent();
        longPress(view("events", R.id.currentEventCard));
        ((AlertDialog) dialog("remove_installed_event_dialog")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() == null);
        assertTrue(AsExecutor.getInstance() instanceof RhinoAsExecutor.NullStateAsExecutor);

        waitForRows(2);
        // With the active event gone, tapping the workshop row in the list makes that event active
        // again.
        row("Design workshop").performClick();
        waitFor(() -> PrireRoApplication.getInstance().getActiveEvent() != null && fragment(activity, "home") != null);
        AtomicReference<Object> result = new AtomicReference<>();
        // Both callbacks write into one reference, so the wait below ends on either a result or an
        // error.
        AsExecutor.getInstance().runScript(AppScripts.INSTANCE.getJsSourceCode("scripts/count.js"), ImmutableMap.of("items", "ab"), "scripts/count.js",
                new OnScriptExecutedCallBack() {
                    @Override
                    public void onSuccessResult(Object resultObj) {
                        result.set(resultObj);
                    }

                    @Override
                    public void onErrorResult(Throwable e) {
                        result.set(e);
                    }
                });
        waitFor(() -> result.get() != null);
        // A map with count 2 for the items string ab shows that the script ran on the restored
        // executor.
        assertEquals(2, ((Number) ((Map<?, ?>) result.get()).get("count")).intValue());
    }
}
