package com.prirero.android.adapters.recyclerviews;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.navdoc.RenderableNavDoc;
import com.prirero.android.ui.inflaters.rowinfo.RowInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the rows computed from a nav doc's data.
 */
public abstract class RecyclerModelAdapter<N extends RenderableNavDoc, VH extends RecyclerModelAdapter.ViewHolder, R extends RowInfo>
        extends RecyclerView.Adapter<VH> {

    /** The template key of a row's image. */
    public static final String IMG = "img";

    protected List<R> list = new ArrayList<>();
    protected N navDoc;

    public RecyclerModelAdapter() {
    }

    public RecyclerModelAdapter(N navDoc) {
        this.navDoc = navDoc;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public R getItem(int position) {
        return list.get(position);
    }

    public int getLastPosition() {
        return list.size() - 1;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public void setList(List<R> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addItem(int position, R item) {
        list.add(position, item);
        notifyItemInserted(position);
    }

    public void replaceItem(R item, int position) {
        list.set(position, item);
        notifyItemChanged(position);
    }

    /** Row directives: the background of every row. */
    public void themeView(VH viewHolder, R item) {
        Themer.themeBackgroundView(viewHolder.itemView, getRowDirectives());
    }

    /** The "row" directives of the nav's theme. */
    public JsonNode getRowDirectives() {
        return ThemeHelper.getInstance().getEventTheme().getNav(navDoc == null ? null : navDoc.getId()).path("row");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
