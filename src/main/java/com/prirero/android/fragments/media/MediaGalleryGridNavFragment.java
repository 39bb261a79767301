/*
 * Shows its nav doc's title through TitleNavFragment, with nothing of its own.
 */
package com.prirero.android.fragments.media;

import com.prirero.android.fragments.TitleNavFragment;

public class MediaGalleryGridNavFragment extends TitleNavFragment {
}
