/*
 * Checks that a script reads cached values and cache files, after the test writes a small JSON
 * file named as.json into the app cache directory.
 */
package com.prirero.android.appscripts.core.context.cache.cacheresult;

import com.google.common.io.Files;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.appscripts.core.AsTest;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class CacheResultTest extends AsTest {

    @Test
    public void scriptReadsCachedValuesAndFiles() throws Exception {
        startWithEvent();
        // Written after the event starts and before the script runs, so the file is in place when
        // the script reads it.
        Files.asCharSink(new File(PrireRoApplication.getInstance().getCacheDir(), "as.json"), StandardCharsets.UTF_8).write("{\"a\": \"x\"}");
        assertEquals("3 true x true", runAndWait("scripts/cache.js", Collections.emptyMap()));
    }
}
