package com.prirero.android.models.block;

import android.view.ViewGroup;

import com.prirero.android.utils.ObjectMapperFactory;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A block creator whose view holder (type argument VH) and content (type argument C, read from the
 * block's data) are made for it when its view is created.
 */
public abstract class NewBlockCreator<C extends BlockContent, VH extends BlockCreator.BlockViewHolder> extends BlockCreator {

    protected VH viewHolder;
    protected C blockContent;

    @Override
    @SuppressWarnings("unchecked")
    public BlockCreator createNewBlockView(ViewGroup parent, int position) {
        super.createNewBlockView(parent, position);
        Type[] types = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments();
        try {
            viewHolder = ((Class<VH>) types[1]).getConstructor(ViewGroup.class).newInstance((ViewGroup) blockView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No view holder for " + getClass().getSimpleName(), e);
        }
        if (blockInfo.getData() != null) {
            blockContent = ObjectMapperFactory.getObjectMapper().convertValue(blockInfo.getData(), (Class<C>) types[0]);
        }
        return this;
    }

    @Override
    public BlockCreator setupBlockView() {
        return this;
    }
}
