package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;
import com.prirero.android.utils.RenderValues;

import java.util.HashMap;
import java.util.Map;

/**
 * A row calculator that renders the nav doc's mustache templates against the row's values.
 */
public abstract class BaseRowInfoCalculator<T extends RowInfo> implements RowInfoCalculator<T> {

    private Map<String, Object> mustacheTemplates = new HashMap<>();

    public void setMustacheTemplates(Map<String, Object> mustacheTemplates) {
        this.mustacheTemplates = mustacheTemplates;
    }

    @Override
    public T preCalculateRow(RenderValues renderValues) {
        return createInfoObject();
    }

    /** The template under key rendered with the values; null when the nav has no such template. */
    protected String renderString(RenderValues renderValues, String key) {
        Object template = mustacheTemplates.get(key);
        return template == null ? null : MustacheHelper.execute(template.toString(), renderValues);
    }

    protected abstract T createInfoObject();
}
