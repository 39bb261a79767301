// PLACEHOLDER owned by the helpers task
package com.prirero.android.helpers;

import com.prirero.android.utils.RenderValues;

public class MustacheHelper {
    public static String execute(String template, RenderValues values) {
        return template;
    }
}
