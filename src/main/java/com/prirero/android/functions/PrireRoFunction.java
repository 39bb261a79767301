// PLACEHOLDER owned by the navs task
package com.prirero.android.functions;

import android.support.v4.app.Fragment;

public abstract class PrireRoFunction {
    public abstract void execute(Fragment root);
}
