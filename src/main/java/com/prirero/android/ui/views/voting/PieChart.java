/*
 * Draws a pie centred in the view and sized to its shorter side, with one slice per option whose
 * sweep is its share of the votes.
 */
package com.prirero.android.ui.views.voting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * One slice per option, as wide as its share of the votes.
 */
public class PieChart extends Chart {

    public PieChart(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = totalVotes();
        float size = Math.min(getWidth(), getHeight());
        RectF bounds = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        // Starting at -90 puts the first slice at twelve o'clock, and the slices run clockwise.
        float start = -90;
        // Nothing is drawn when there are no votes. For example, votes of 1 and 3 sweep 90 and 270
        // degrees.
        for (int i = 0; i < options.size() && total > 0; i++) {
            float sweep = 360f * options.get(i).getVotes() / total;
            paint.setColor(COLORS[i % COLORS.length]);
            canvas.drawArc(bounds, start, sweep, true, paint);
            start += sweep;
        }
    }
}
