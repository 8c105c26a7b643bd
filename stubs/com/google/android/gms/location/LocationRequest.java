// Stand-in for Google Play services' LocationRequest: the update interval that LocationServices.FusedLocationApi
// hands to the platform LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000;
    private long fastestInterval = interval / 6;

    public LocationRequest setInterval(long millis) {
        // Play services also sets an unset fastest interval to a sixth of this; this stub does
        // not.
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Every enabled platform provider is used, whatever the priority. */
    public LocationRequest setPriority(int priority) { return this; }

    /** The minimum time between platform updates: the fastest interval the app accepts. */
    long getMinTime() { return Math.min(interval, fastestInterval); }
}
