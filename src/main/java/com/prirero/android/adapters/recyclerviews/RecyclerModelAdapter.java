package com.prirero.android.adapters.recyclerviews;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the rows computed from a nav doc's data.
 */
public abstract class RecyclerModelAdapter<N extends RenderableNavDoc, VH extends RecyclerModelAdapter.ViewHolder, R extends RowInfo>
        extends RecyclerView.Adapter<VH> {

    protected List<R> list = new ArrayList<>();
    protected N navDoc;

    public RecyclerModelAdapter() {
    }

    public RecyclerModelAdapter(N navDoc) {
        this.navDoc = navDoc;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
