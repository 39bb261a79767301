package com.prirero.android.models.navdoc;

/**
 * A nav doc whose rows are rendered from its data through templates.
 */
public class RenderableNavDoc extends NavDoc {
}
