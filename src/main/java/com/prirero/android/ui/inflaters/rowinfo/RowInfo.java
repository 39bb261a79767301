package com.prirero.android.ui.inflaters.rowinfo;

import java.io.Serializable;

/**
 * The values of one list row, computed once before binding.
 */
public class RowInfo implements Serializable {
}
