/*
 * Draws one horizontal bar per option in equal strips down the view, each bar as wide as its
 * option's share of the votes.
 */
package com.prirero.android.ui.views.voting;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One horizontal bar per option, as long as its share of the votes.
 */
public class BarChart extends Chart {

    public BarChart(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clamped to 1 so that zero total votes gives empty bars instead of a division by zero.
        int total = Math.max(1, totalVotes());
        float barHeight = getHeight() / (float) Math.max(1, options.size());
        for (int i = 0; i < options.size(); i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            float width = getWidth() * options.get(i).getVotes() / (float) total;
            canvas.drawRect(0, i * barHeight + barHeight / 4, width, (i + 1) * barHeight - barHeight / 4, paint);
        }
    }
}
