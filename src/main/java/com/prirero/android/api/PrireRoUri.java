// PLACEHOLDER owned by the navs task
package com.prirero.android.api;

import com.prirero.android.functions.PrireRoFunction;

public class PrireRoUri {
    public static PrireRoUri parse(String url) {
        return new PrireRoUri();
    }

    public PrireRoFunction getFunction() {
        return null;
    }
}
