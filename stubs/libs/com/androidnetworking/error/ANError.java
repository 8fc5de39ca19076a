package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's error: the HTTP error status, I/O failure or unreadable
 * body that ended a request.
 */
public class ANError extends Exception {

    /**
     * Unlike Fast Android Networking's ANError, this keeps only the cause, with no error code or
     * error body.
     */
    public ANError(Throwable cause) {
        super(cause);
    }
}
