package com.prirero.android.cardblock.data;

import com.prirero.android.models.block.BlockInfo;
import com.prirero.android.utils.ObjectMapperFactory;

/**
 * A card block, its content embedded in its data.
 */
public class CardBlockInfo extends BlockInfo {

    public CardBlockContent getEmbeddedBlockData() {
        return data == null ? null : ObjectMapperFactory.getObjectMapper().convertValue(data, CardBlockContent.class);
    }
}
