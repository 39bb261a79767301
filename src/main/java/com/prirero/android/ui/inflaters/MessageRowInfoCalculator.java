/*
 * Fills a MessageRowInfo from render values. The base calculator prepares the row first, then the
 * body and status are rendered, and a pre-formatted creation time is used for the time when one is
 * present.
 */
package com.prirero.android.ui.inflaters;

import com.prirero.android.ui.inflaters.datacalculator.BaseRowInfoCalculator;
import com.prirero.android.ui.inflaters.rowinfo.MessageRowInfo;
import com.prirero.android.utils.RenderValues;

public class MessageRowInfoCalculator extends BaseRowInfoCalculator<MessageRowInfo> {

    public static String BODY = "body";
    public static String TIME = "time";
    public static String FORMATTED_TIME = "creation_formatted_time";

    @Override
    public MessageRowInfo preCalculateRow(RenderValues rv) {
        final MessageRowInfo messageRowItem = super.preCalculateRow(rv);
        messageRowItem.body = renderString(rv, BODY);
        // Any non-null value under the formatted-time key is used through toString as it is; only
        // a missing or null entry falls back to rendering the raw time key.
        messageRowItem.time = rv.get(FORMATTED_TIME) == null ? renderString(rv, TIME) : rv.get(FORMATTED_TIME).toString();
        messageRowItem.status = renderString(rv, "status");
        return messageRowItem;
    }

    @Override
    protected MessageRowInfo createInfoObject() {
        return new MessageRowInfo();
    }
}
