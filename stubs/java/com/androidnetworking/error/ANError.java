package com.androidnetworking.error;

// Stand-in for Fast Android Networking's error (not served here).
public class ANError extends Exception {

    private final int errorCode;

    public ANError(int errorCode, Throwable cause) {
        super("HTTP " + errorCode, cause);
        this.errorCode = errorCode;
    }

    // The HTTP status, 0 when there was no answer.
    public int getErrorCode() {
        return errorCode;
    }
}
