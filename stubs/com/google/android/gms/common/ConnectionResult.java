/* Stand-in for Google Play services (see wearable/DataLayer): the called members only. */
package com.google.android.gms.common;

/**
 * Carries only an error code, without the resolution intent and message that the library's
 * ConnectionResult also holds.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = 14;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
