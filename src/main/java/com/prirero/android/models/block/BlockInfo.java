/*
 * Reads one screen block and picks the creator that builds its view. Jackson reads the "type"
 * property: "card" gives a CardBlockInfo, and any other value a plain BlockInfo; because visible
 * is true, the type also stays in the type field. getNewBlockCreator then sets the creator's
 * layout and its link back to this info, which BlockCreator.createNewBlockView needs before it can
 * inflate the view and read the directives.
 */
package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.prirero.android.R;
import com.prirero.android.cardblock.CardBlockCreator;
import com.prirero.android.cardblock.data.CardBlockInfo;
import com.prirero.android.meeting.MeetingBlockCreator;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.Serializable;
import java.util.Map;

/**
 * A block of a screen: its "type" (card or meeting), its "data" and its theme "directives".
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = BlockInfo.class)
@JsonSubTypes(@JsonSubTypes.Type(value = CardBlockInfo.class, name = "card"))
public class BlockInfo implements Serializable {

    @JsonProperty("type")
    protected String type;

    @JsonProperty("data")
    protected Map<String, Object> data;

    @JsonProperty("directives")
    protected Map<String, Object> directives;

    public Map<String, Object> getData() {
        return data;
    }

    public JsonNode getDirectives() {
        // Missing directives become MissingNode, so callers can chain path lookups without null
        // checks. Otherwise a new tree is built on each call, so edits to the returned node don't
        // reach the map.
        return directives == null ? MissingNode.getInstance() : ObjectMapperFactory.getObjectMapper().valueToTree(directives);
    }

    /** A creator of this block's view, by its type. */
    public BlockCreator getNewBlockCreator() {
        BlockCreator creator;
        // Only "meeting" gives the meeting creator; "card", null and any unknown type all fall
        // back to the card creator and layout.
        if ("meeting".equals(type)) {
            creator = new MeetingBlockCreator();
            creator.layout = R.layout.block_meeting;
        } else {
            creator = new CardBlockCreator();
            creator.layout = R.layout.block_card;
        }
        // createNewBlockView reads blockInfo, so it must be set before that call; the field is
        // package-private, so only this package can set it.
        creator.blockInfo = this;
        return creator;
    }
}
