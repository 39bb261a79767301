package com.prirero.android.models.block;

/**
 * The data a block shows, read from the block's "data".
 */
public abstract class BlockContent {
}
