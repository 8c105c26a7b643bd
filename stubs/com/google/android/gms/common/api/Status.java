// Stand-in for Google Play services' Status: a status code and message, plus an optional resolution
// Intent that startResolutionForResult starts for result (e.g. the system location settings screen).
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public class Status {
    private final int statusCode;
    private final String statusMessage;
    private final Intent resolution;

    public Status(int statusCode, String statusMessage) { this(statusCode, statusMessage, null); }

    public Status(int statusCode, String statusMessage, Intent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() { return statusCode; }

    /**
     * Only code 0 succeeds here, unlike Play services, where negative codes such as SUCCESS_CACHE
     * also count as success.
     */
    public boolean isSuccess() { return statusCode == 0; }

    public String getStatusMessage() { return statusMessage; }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Play services does nothing when there is no resolution; this stub throws instead.
        if (resolution == null) throw new IntentSender.SendIntentException("No resolution for " + this);
        try {
            activity.startActivityForResult(resolution, requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + statusMessage
                + ", resolution=" + (resolution == null ? null : resolution.getAction()) + "}";
    }
}
