// PLACEHOLDER owned by the scripts task
package com.prirero.android.appscripts.core;

public class EmptyOnScriptExecutedCallback implements OnScriptExecutedCallBack {

    public EmptyOnScriptExecutedCallback(String jsPath) {
    }

    @Override
    public void onSuccessResult(Object result) {
    }

    @Override
    public void onErrorResult(Throwable error) {
    }
}
