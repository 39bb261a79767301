package com.prirero.android.api.exceptions;

import java.io.IOException;

/**
 * A read or write of an event database failed, or the document asked for is not there.
 */
public class DatabaseOperationException extends IOException {

    public DatabaseOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
