// Stand-in for Google Play services' LocationSettingsRequest: what LocationServices.SettingsApi checks.
// Any request is satisfied by an enabled gps or network provider, so the requests need not be kept.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    private LocationSettingsRequest() {}

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) { return this; }

        public LocationSettingsRequest build() { return new LocationSettingsRequest(); }
    }
}
