/*
 * Stand-in for Fast Android Networking's ANError, written from the app's callers: the failure handed
 * to onError, with what went wrong in its message and cause.
 */
package com.androidnetworking.error;

/**
 * Unlike the library's ANError, there is no error code, body or detail.
 */
public class ANError extends Exception {

    public ANError(String message, Throwable cause) {
        super(message, cause);
    }
}
