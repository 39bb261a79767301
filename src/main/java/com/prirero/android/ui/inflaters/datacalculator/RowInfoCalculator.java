package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.utils.RenderValues;

/**
 * Computes a list row from one document's values.
 */
public interface RowInfoCalculator<T> {
    T preCalculateRow(RenderValues renderValues);
}
