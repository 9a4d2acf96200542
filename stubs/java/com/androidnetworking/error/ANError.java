/*
 * Stand-in for Fast Android Networking's ANError, written from the app's callers: the failure handed
 * to onError. errorCode is the HTTP status (0 when no response arrived), errorBody the response text
 * if there was one.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int errorCode;
    private final String errorBody;

    public ANError(String message, Throwable cause) {
        super(message, cause);
        this.errorCode = 0;
        this.errorBody = null;
    }

    public ANError(String message, int errorCode, String errorBody) {
        super(message);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }
}
