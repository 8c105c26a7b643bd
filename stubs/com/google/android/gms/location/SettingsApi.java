// Stand-in for Google Play services' SettingsApi: location settings are satisfied when the platform gps
// or network provider is enabled; otherwise the Status resolves by opening the system location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
    SettingsApi() {}

    /**
     * The request argument is ignored in this stub, whereas Play services checks the settings that
     * the request's location requests need and resolves through a dialog rather than the system
     * settings screen.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client,
                                                                        LocationSettingsRequest request) {
        return new PendingResult<>(() -> {
            LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            LocationSettingsStates states = new LocationSettingsStates(
                    enabled(lm, LocationManager.GPS_PROVIDER), enabled(lm, LocationManager.NETWORK_PROVIDER));
            Status status = states.isLocationUsable()
                    ? new Status(LocationSettingsStatusCodes.SUCCESS, "Location is enabled")
                    : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is disabled",
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return new LocationSettingsResult(status, states);
        });
    }

    private static boolean enabled(LocationManager lm, String provider) {
        try {
            return lm.isProviderEnabled(provider);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
