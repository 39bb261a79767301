// PLACEHOLDER owned by the scripts task
package com.prirero.android.appscripts.core;

public interface OnScriptExecutedCallBack {
    void onSuccessResult(Object result);

    void onErrorResult(Throwable error);
}
