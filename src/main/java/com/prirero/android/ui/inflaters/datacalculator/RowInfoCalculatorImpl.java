/*
 * Adds nothing to its base; subclasses still supply createInfoObject.
 */
package com.prirero.android.ui.inflaters.datacalculator;

import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

public abstract class RowInfoCalculatorImpl<T extends RowInfo> extends BaseRowInfoCalculator<T> {
}
