/*
 * Callers set the latitude, longitude and context, then call getAddressFromLocation. The worker
 * thread reads those fields when it runs, so a setter called before the thread reaches the lookup
 * changes what is looked up. The first address's lines go to onSuccess; no address, or an
 * IOException, goes to onFailure, and both are posted to the main thread.
 */
package com.zalrodor.mayanksinghal.rentlal.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.zalrodor.mayanksinghal.rentlal.interfaces.CustomLocationAddress;

import java.io.IOException;
import java.util.List;

/**
 * Turns a latitude and longitude into an address text with the Geocoder, off the main thread, and
 * answers on the main thread.
 */
public class LocationAddress {

    private double latitude;
    private double longitude;
    private Context context;

    public void getAddressFromLocation(final CustomLocationAddress customLocationAddress) {
        // The Handler is bound to the main looper, so the answer reaches the main thread whichever
        // thread made the call.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Geocoder blocks during the lookup, which is why it runs on its own thread;
                    // the maximum of 1 asks for a single address.
                    List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        StringBuilder text = new StringBuilder();
                        // Lines run from 0 to getMaxAddressLineIndex inclusive and are joined with
                        // commas, so "Flat 2" and "North Road" become "Flat 2, North Road". If the
                        // index is -1, the loop does not run and the empty text still goes to
                        // onSuccess.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
                        }
                        result = text.toString();
                    }
                } catch (IOException e) {
                    // A network or service failure is reported the same way as finding no address.
                    result = null;
                }
                final String addressText = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (addressText != null) {
                            customLocationAddress.onSuccess(addressText);
                        } else {
                            customLocationAddress.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
