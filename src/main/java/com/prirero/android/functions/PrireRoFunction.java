package com.prirero.android.functions;

import android.support.v4.app.Fragment;

import com.prirero.android.api.PrireRoUri;

import java.util.HashMap;
import java.util.Map;

/**
 * What a prirero:// URL asks the app to do; its parameters are the URL's query.
 */
public abstract class PrireRoFunction {

    protected PrireRoUri mUri;

    /**
     * @param root the fragment the URL came from, or null (e.g. from a script)
     */
    public abstract void execute(Fragment root);

    public void setUri(PrireRoUri uri) {
        mUri = uri;
    }

    public Map<String, Object> getParameters() {
        return mUri != null ? mUri.getParameters() : new HashMap<>();
    }
}
