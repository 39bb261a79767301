package com.prirero.android.pdf;

import android.support.v4.app.FragmentManager;

import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.models.navdoc.DocumentNavDoc;

/**
 * Shows PDF document navs in the document viewer screen.
 */
public class PdfManager {

    private static final PdfManager instance = new PdfManager();

    public static PdfManager getInstance() {
        return instance;
    }

    /**
     * Puts the viewer of the document on top of the screens of the fragment manager's activity.
     */
    public void showPdfFragment(FragmentManager fragmentManager, DocumentNavDoc document, boolean fullscreen) {
        FragmentHelper.addTopFragment(NavFragment.createNavFragment(document), document.getId(), fullscreen);
    }
}
