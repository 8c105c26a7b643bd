/*
 * Callback that receives the GPSTracker on both success and failure; GPSCurrentLocation invokes
 * it.
 */
package com.zalrodor.mayanksinghal.rentlal.interfaces;

import com.zalrodor.mayanksinghal.rentlal.location.GPSTracker;

public interface GetDeviceLocation {

    public void onSuccess(GPSTracker gps);
    public void onFailure(GPSTracker gps);
}
