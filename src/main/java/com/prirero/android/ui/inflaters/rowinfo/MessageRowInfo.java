/*
 * Holds one message row's body, time and status as plain public fields.
 */
package com.prirero.android.ui.inflaters.rowinfo;

public class MessageRowInfo extends RowInfo {
    public String body;
    public String time;
    public String status;
}
