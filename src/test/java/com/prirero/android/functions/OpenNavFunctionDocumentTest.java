/*
 * Taps a home link to the program nav and waits until the fragment under that tag is a
 * DocumentNavFragment, which is the only thing checked.
 */
package com.prirero.android.functions;

import com.prirero.android.AppTest;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.fragments.DocumentNavFragment;

import org.junit.Test;

public class OpenNavFunctionDocumentTest extends AppTest {

    @Test
    public void documentNavOpensInThePdfViewer() throws Exception {
        PrireRoActivity activity = startAppInEvent("AWS-ALICE-7");
        tapLinkInHome(activity, "prirero://shownav?_id=nav-program");
        waitFor(() -> fragment(activity, "nav-program") instanceof DocumentNavFragment);
    }
}
