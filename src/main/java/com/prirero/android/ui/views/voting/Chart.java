/*
 * Base for vote result charts. setOptions swaps in the list that subclasses draw from in onDraw
 * and requests a redraw, and paint is shared and recoloured for each option.
 */
package com.prirero.android.ui.views.voting;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.prirero.android.models.voting.VotingOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a vote, drawn from the options' votes.
 */
public abstract class Chart extends View {

    /**
     * Indexed by option position modulo its length, as the result labels are, so each label
     * matches its bar or slice.
     */
    public static final int[] COLORS = {0xFF1565C0, 0xFFEF6C00, 0xFF2E7D32, 0xFF6A1B9A, 0xFF00838F, 0xFFC62828};

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected List<VotingOption> options = new ArrayList<>();

    public Chart(Context context) {
        super(context);
    }

    public void setOptions(List<VotingOption> options) {
        this.options = options;
        invalidate();
    }

    /**
     * The total may be zero, so subclasses must guard before dividing by it.
     */
    protected int totalVotes() {
        int total = 0;
        for (VotingOption option : options) {
            total += option.getVotes();
        }
        return total;
    }
}
