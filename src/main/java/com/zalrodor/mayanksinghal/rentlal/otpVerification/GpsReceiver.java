/*
 * Broadcast receiver that, on any broadcast it receives, reports true to a single statically bound
 * GpsListener.
 */
package com.zalrodor.mayanksinghal.rentlal.otpVerification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GpsReceiver extends BroadcastReceiver {

    private static GpsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d("df","receiving files");
        /* broadcast data to listener */
        mListener.getStatus(true);
    }
    /**
     * Bind before any broadcast arrives; onReceive calls the listener without a null check.
     */
    public static void bindListener(GpsListener listener) {
        mListener = listener;
    }

}
