/*
 * Nav screen that asks its nav doc's source loader for rows and converts each row to a BlockInfo
 * with Jackson. The block creator of each row then builds a view, which is added to a vertical
 * container. A reload trigger repeats the whole load.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.models.navdoc.NavDoc;
import com.prirero.android.ui.views.NavFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

/**
 * The blocks nav: the blocks its data source gives (cards, meetings), one under the other.
 */
public class BlocksNavFragment extends NavFragment<NavDoc, NavFragmentView> {

    /**
     * Container of the block views, found in onCreateView before the first load starts.
     */
    private ViewGroup blocks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_blocks_nav);
        blocks = view.findViewById(R.id.blocks);
        loadBlocks();
        return view;
    }

    private void loadBlocks() {
        getNavDoc().getSourceLoader().loadSource(rows -> {
            // Cleared first, so a reload replaces the blocks instead of appending a second copy.
            blocks.removeAllViews();
            for (int i = 0; i < rows.size(); i++) {
                BlockInfo info = ObjectMapperFactory.getObjectMapper().convertValue(rows.get(i), BlockInfo.class);
                // The row index is passed as the block's position, so the third row gets 2.
                BlockCreator creator = info.getNewBlockCreator().createNewBlockView(blocks, i).registerReloadTriggers();
                // Setup and theming wait for the block's lazy data, but the view is added next
                // without waiting for that callback.
                creator.loadLazyBlockData(() -> creator.setupBlockView().themeBlockView());
                blocks.addView(creator.getBlockView());
            }
        });
    }

    @Override
    protected void onReloadTriggered() {
        loadBlocks();
    }
}
