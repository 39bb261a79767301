package com.prirero.android.models.block;

import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.helpers.ThemeHelper;

/**
 * Builds the view of one block: createNewBlockView inflates it, setupBlockView fills it and
 * themeBlockView applies the block's directives.
 */
public abstract class BlockCreator {

    protected final PrireRoApplication app = PrireRoApplication.getInstance();
    protected final ThemeHelper themeHelper = ThemeHelper.getInstance();
    protected JsonNode blockDirectives;
    protected View blockView;
    BlockInfo blockInfo;
    @LayoutRes int layout;

    public BlockCreator createNewBlockView(ViewGroup parent, int position) {
        blockView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        blockDirectives = blockInfo.getDirectives();
        return this;
    }

    /** Blocks carry their data, so there is nothing to reload them from yet. */
    public BlockCreator registerReloadTriggers() {
        return this;
    }

    /** Runs onLoaded once the block's data is there (embedded data: at once). */
    public void loadLazyBlockData(Runnable onLoaded) {
        onLoaded.run();
    }

    public abstract BlockCreator setupBlockView();

    public abstract BlockCreator themeBlockView();

    public View getBlockView() {
        return blockView;
    }

    public BlockInfo getBlockInfo() {
        return blockInfo;
    }

    public static class BlockViewHolder {
        public View blockContentView;

        public BlockViewHolder(ViewGroup blockView) {
            blockContentView = blockView.findViewById(R.id.blockContentView);
        }
    }
}
