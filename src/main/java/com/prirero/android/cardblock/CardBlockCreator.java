/*
 * Builds the view for a card block. Setup fills the card's vertical layout with one view per
 * embedded element, then hides the placeholder image. Theming sets the card background and, if an
 * action is present, makes the whole card clickable to run a script action. The cardElements field
 * also marks setup as done: once it is non-null, later setupBlockView calls add nothing. Test
 * hooks can inject the view holder and the element list.
 */
package com.prirero.android.cardblock;

import android.graphics.Color;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirero.android.R;
import com.prirero.android.cardblock.data.CardBlockAction;
import com.prirero.android.cardblock.data.CardBlockContent;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.cardblock.elements.CardElement;
import com.prirero.android.cardblock.elements.CardElementImpl;
import com.prirero.android.helpers.NavEventsUtils;
import com.prirero.android.models.block.BlockCreator;
import com.prirero.android.models.block.NewBlockCreator;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CardBlockCreator extends NewBlockCreator<CardBlockContent, CardBlockCreator.CardBlockViewHolder> {

    /**
     * ARGB opaque white, used whenever the theme gives no color or applying one throws.
     */
    public static final String CARD_DEFAULT_WHITE_BACKGROUND_COLOR = "#ffffffff";

    /**
     * Stays null until the first setupBlockView call. After that, views are never added again, so
     * a list injected through setCardElements makes setup skip adding views and hiding the
     * placeholder.
     */
    private List<CardElementImpl> cardElements;


    public static class CardBlockViewHolder extends BlockViewHolder{
        public ViewGroup rootCardView;
        public LinearLayout blockCardLayout;
        public ImageView cardBlockPlaceholder;

        /**
         * Looks up the card layout and the placeholder by id inside the inflated block view.
         */
        public CardBlockViewHolder(ViewGroup blockView) {
            super(blockView);
            this.rootCardView = blockView;
            this.blockCardLayout = blockView.findViewById(R.id.blockCardLayout);
            this.cardBlockPlaceholder = blockView.findViewById(R.id.cardBlockPlaceholder);
        }

        public LinearLayout getBlockCardLayout() {
            return this.blockCardLayout;
        }
    }

    @Override
    public BlockCreator setupBlockView() {
        super.setupBlockView();

        if (cardElements == null) {
            cardElements = new ArrayList<>();

            // The cast assumes this block's info is a CardBlockInfo, and a different type throws
            // ClassCastException out of setup.
            CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();

            // Without embedded data or elements the list stays empty, yet the placeholder is still
            // hidden.
            if (cardBlockInfo.getEmbeddedBlockData() != null && cardBlockInfo.getEmbeddedBlockData().getElements() != null) {
                // The field refers to the element list held by the block data, in that list's
                // order.
                cardElements = cardBlockInfo.getEmbeddedBlockData().getElements();
            }

            addCardElementsViews();
            hideCardPlaceHolder();
        }

        return this;
    }

    @VisibleForTesting
    public void addCardElementsViews() {
        try {
            // Each element builds its view before the view is appended. A ClassCastException stops
            // the loop and is logged, but views added before it stay in place.
            for (CardElement cardElement : cardElements) {
                cardElement.setupView();
                View view = cardElement.getView();
                viewHolder.blockCardLayout.addView(view);
            }
        } catch (ClassCastException cce) {
            Timber.w(cce);
        }
    }

    @VisibleForTesting
    public void hideCardPlaceHolder() {
        // Width fills the parent and height wraps the added element views, now that the
        // placeholder no longer takes space.
        viewHolder.blockCardLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        viewHolder.cardBlockPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public BlockCreator themeBlockView() {
        setCardBackgroundColor();
        setActionClickListener();
        return this;
    }

    @VisibleForTesting
    public void setCardBackgroundColor() {
        try {
            CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();

            // If the embedded data is null, the NullPointerException is caught below and white is
            // applied. A null or empty color string takes the else branch instead.
            if (cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme() != null &&
                    cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor() != null &&
                    !cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor().isEmpty()) {
                String backgroundColor = cardBlockInfo.getEmbeddedBlockData().getCardBlockTheme().getBackgroundColor();

                ((CardView)viewHolder.rootCardView).setCardBackgroundColor(themeHelper.parseColor(backgroundColor, Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR)));
            } else {
                ((CardView)viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
            }
        } catch (Exception e) {
            // Any failure while applying the color is logged and the card falls back to white.
            showErrorLog("Block-Card - Exception while setting the background color card: " + e);
            ((CardView)viewHolder.rootCardView).setCardBackgroundColor(Color.parseColor(CARD_DEFAULT_WHITE_BACKGROUND_COLOR));
        }
    }

    private void setActionClickListener() {
        CardBlockInfo cardBlockInfo = (CardBlockInfo) getBlockInfo();
        // Without embedded data or an action, no listener is set, and a click on the card has no
        // effect here.
        CardBlockAction cardBlockAction = cardBlockInfo.getEmbeddedBlockData() == null ? null : cardBlockInfo.getEmbeddedBlockData().getCardBlockAction();

        if (cardBlockAction != null) {
            viewHolder.rootCardView.setOnClickListener(v -> {
                ArrayList<String> actions = new ArrayList<>();
                actions.add("prirero://runscript?" + "{\"path\":\"" + cardBlockAction.getActionPath() + "\",\"params\":" + cardBlockAction.getActionParams() + "}");
                NavEventsUtils.runActions(actions);
            });
        }
    }

    @VisibleForTesting
    public void showErrorLog(String message) {
        Timber.e(message);
    }

    @VisibleForTesting
    public void setCardBlockViewHolder(CardBlockViewHolder cardBlockViewHolder) {
        this.viewHolder = cardBlockViewHolder;
    }

    @VisibleForTesting
    public void setCardElements(List<CardElementImpl> cardElements) {
        this.cardElements = cardElements;
    }

}
