package com.prirero.android.helpers;

import android.content.Context;

import java.io.File;

public final class ExternalStorageHelper {

    private ExternalStorageHelper() {
    }

    /** The app's external cache dir, or its internal one when no external storage is mounted. */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
