/*
 * Collects the toolbar event targets of one type, rendering each target as a Mustache template
 * with the given values.
 */
package com.prirero.android.helpers;

import com.prirero.android.models.NavEvent;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.List;

public class ToolbarHelper {

    /** The targets of the events of this type, rendered with the values. */
    public static List<String> getEventTargets(List<NavEvent> events, NavEvent.NavEventType type, RenderValues values) {
        List<String> targets = new ArrayList<>();
        // A null event list gives an empty list, never null; the output keeps event order, then
        // each event's target order.
        if (events != null) {
            for (NavEvent event : events) {
                if (event.getType() == type) {
                    for (String target : event.getTargets()) {
                        targets.add(MustacheHelper.execute(target, values));
                    }
                }
            }
        }
        return targets;
    }
}
