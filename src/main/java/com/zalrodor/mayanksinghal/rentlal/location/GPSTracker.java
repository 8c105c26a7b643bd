/*
 * The constructor does all the reading once: it walks the enabled providers and keeps the first
 * last known fix that is not null. The getters only return what it stored, so a fresh position
 * needs a new GPSTracker. showSettingsAlert stands apart and reports a declined prompt through
 * AlertDialogCancelEvent.
 */
package com.zalrodor.mayanksinghal.rentlal.location;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.zalrodor.mayanksinghal.rentlal.interfaces.AlertDialogCancelEvent;

/**
 * Reads the device location from the LocationManager's enabled providers and their last known
 * location when it is made.
 */
public class GPSTracker {

    private Activity activity;
    /**
     * Becomes true as soon as any enabled provider exists, even if none has a last fix, so true
     * does not promise a real position.
     */
    private boolean canGetLocation = false;
    /**
     * Both stay 0.0 when no provider has a fix or permission is refused, and canGetLocation does
     * not tell that case apart.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Activity activity) {
        this.activity = activity;
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers; if there are none, the loop is skipped
        // and canGetLocation stays false.
        for (String provider : locationManager.getProviders(true)) {
            canGetLocation = true;
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // The first provider with a fix wins, in the order the LocationManager lists
                    // them.
                    break;
                }
            } catch (SecurityException e) {
                // no location permission: the position stays unknown
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn location on: Settings opens the location settings, Cancel reports
     * onCancel(true).
     */
    public void showSettingsAlert(final AlertDialogCancelEvent alertDialogCancelEvent) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Location is off");
        alert.setMessage("Turn on location in the settings?");
        alert.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This only opens the settings screen; nothing here reads the location again when
                // the user comes back.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                alertDialogCancelEvent.onCancel(true);
            }
        });
        alert.show();
    }
}
