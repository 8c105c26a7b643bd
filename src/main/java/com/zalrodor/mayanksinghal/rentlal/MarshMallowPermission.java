/*
 * Each check reports at once whether one permission is granted to the activity passed to the
 * constructor. Each request only opens the system prompt, in some cases for a second, related
 * permission as well. The answer arrives later in the activity's result callback under the
 * matching request code.
 */
package com.zalrodor.mayanksinghal.rentlal;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests the runtime permissions the screens need. The request codes come back to
 * the activity's onRequestPermissionsResult: 4 for location, 6 for calls.
 */
public class MarshMallowPermission {

    /**
     * The codes are distinct so the result callback can tell which request is answering; SMS uses
     * 3.
     */
    public static final int SMS_READ_PERMISSION_REQUEST_CODE = 3;
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 4;
    public static final int CALL_PERMISSION_REQUEST_CODE = 6;

    private Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only for PERMISSION_GRANTED, so a denied permission and one never asked for both give
     * false.
     */
    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForSmsRead() {
        return isGranted(Manifest.permission.READ_SMS);
    }

    public void requestPermissionForSmsRead() {
        // Reading and receiving are requested together, but checkPermissionForSmsRead tests
        // READ_SMS alone.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS}, SMS_READ_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForCall() {
        return isGranted(Manifest.permission.CALL_PHONE);
    }

    public void requestPermissionForCall() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                CALL_PERMISSION_REQUEST_CODE);
    }

    public boolean checkPermissionForLocation() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void requestPermissionForLocation() {
        // Both fine and coarse location are requested, while the check looks only at
        // ACCESS_FINE_LOCATION.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
    }
}
