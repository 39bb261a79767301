/*
 * Turns each action string into a function through PrireRoUri and runs it with a null argument, in
 * list order; the list itself must not be null, since the loop is outside the try.
 */
package com.prirero.android.helpers;

import com.prirero.android.api.PrireRoUri;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;

public class NavEventsUtils {

    private static final String TAG = NavEventsUtils.class.getSimpleName();

    /** Runs each prirero:// action; one that fails is logged and the others still run. */
    public static void runActions(List<String> actions) {
        for (String action : actions) {
            try {
                PrireRoFunction function = PrireRoUri.parse(action).getFunction();
                // An action that parses but yields no function is skipped silently, with no log
                // line.
                if (function != null) {
                    function.execute(null);
                }
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to run " + action, e);
            }
        }
    }
}
