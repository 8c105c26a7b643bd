// Stand-in for Google Play services' LocationSettingsStates: whether the platform gps / network
// location providers were enabled when the settings were checked.
package com.google.android.gms.location;

public class LocationSettingsStates {
    private final boolean gpsUsable;
    private final boolean networkUsable;

    public LocationSettingsStates(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }

    public boolean isLocationUsable() { return gpsUsable || networkUsable; }
}
