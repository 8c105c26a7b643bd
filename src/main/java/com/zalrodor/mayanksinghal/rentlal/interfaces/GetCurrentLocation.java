/*
 * Callback that receives an android Location on success, or no argument on failure.
 */
package com.zalrodor.mayanksinghal.rentlal.interfaces;

import android.location.Location;

public interface GetCurrentLocation {

    public void getCurrentLocationOnSuccess(Location location);
    public void getCurrentLocationOnFailure();
}
