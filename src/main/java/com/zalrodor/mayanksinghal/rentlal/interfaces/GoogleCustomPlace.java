/*
 * Callback with three outcomes: a Place on success, the PlaceBuffer on failure, and a
 * ConnectionResult when the Google API connection fails.
 */
package com.zalrodor.mayanksinghal.rentlal.interfaces;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;

public interface GoogleCustomPlace {

    public void onSuccess(Place place);
    public void onFailure(PlaceBuffer places);
    public void onConnectionFailed(ConnectionResult connectionResult);
}
