// Stand-in for Google Play services' ConnectionResult: the error code and message of a failed
// GoogleApiClient connection.
package com.google.android.gms.common;

public class ConnectionResult {
    private final int errorCode;
    private final String errorMessage;

    public ConnectionResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() { return "ConnectionResult{errorCode=" + errorCode + ", message=" + errorMessage + "}"; }
}
