package com.prirero.android.utils.concurrent;

import java.util.concurrent.Callable;

/**
 * A Callable without a result, so lambdas need no "return null".
 */
@FunctionalInterface
public interface VoidCallable extends Callable<Void> {

    void voidCall() throws Exception;

    @Override
    default Void call() throws Exception {
        voidCall();
        return null;
    }
}
