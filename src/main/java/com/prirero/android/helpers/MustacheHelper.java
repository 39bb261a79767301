package com.prirero.android.helpers;

import com.prirero.android.utils.RenderValues;
import com.samskivert.mustache.Mustache;

/**
 * Renders mustache templates. The output is plain text (URLs, labels, keys), so nothing is
 * HTML-escaped, and a missing value renders as "".
 */
public final class MustacheHelper {

    private static final Mustache.Compiler COMPILER = Mustache.compiler().escapeHTML(false).defaultValue("");

    private MustacheHelper() {
    }

    public static String execute(String template, RenderValues values) {
        return COMPILER.compile(template).execute(values);
    }
}
