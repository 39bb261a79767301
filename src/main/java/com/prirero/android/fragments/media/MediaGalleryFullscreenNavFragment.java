/*
 * A title-only nav screen; all behaviour comes from TitleNavFragment.
 */
package com.prirero.android.fragments.media;

import com.prirero.android.fragments.TitleNavFragment;

public class MediaGalleryFullscreenNavFragment extends TitleNavFragment {
}
