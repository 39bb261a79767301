package com.prirero.android.log;

import timber.log.Timber;

/**
 * The tree that app logs go to while the "appLogs" preference is on.
 */
public class StethoDebugTree extends Timber.DebugTree {
}
