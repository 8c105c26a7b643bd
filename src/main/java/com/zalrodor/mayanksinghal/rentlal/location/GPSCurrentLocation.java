/*
 * Hands a GPSTracker to a GetDeviceLocation callback, either at once or after a fixed pause.
 * getLocation stores the callback in a field that the background task reads later, so a second
 * call made during the pause replaces the callback that the first task reports to. Both paths
 * build the tracker from the activity field, so setActivity should come first. The isFirstCall
 * flag picks the path: true builds the tracker immediately, and false, the default, waits about
 * three seconds on a background thread first.
 */
package com.zalrodor.mayanksinghal.rentlal.location;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.zalrodor.mayanksinghal.rentlal.interfaces.GetDeviceLocation;

public class GPSCurrentLocation {

    private Activity activity;
    private Context context;
    private GPSTracker gps;
    /**
     * Shared between getLocation and the tasks' onPostExecute, which reads it when the wait ends,
     * not when the wait starts.
     */
    private GetDeviceLocation mGetDeviceLocation;
    /**
     * Defaults to false, so unless setFirstCall(true) is called, getLocation takes the delayed
     * path.
     */
    private Boolean isFirstCall=false;

    public void getLocation(GetDeviceLocation getDeviceLocation)
    {
        mGetDeviceLocation=getDeviceLocation;

        // On this path the callback runs on the calling thread, before getLocation returns.
        if (isFirstCall) {


            // create class object
            gps = new GPSTracker(activity);


            // check if GPS enabled
            if (gps.canGetLocation()) {

                mGetDeviceLocation.onSuccess(gps);

            } else {
                mGetDeviceLocation.onFailure(gps);

            }


        }else {


            // AsyncTask.execute is called from the main thread; getLocation returns at once, and
            // the callback follows about three seconds later on the main thread.
            new WaitForLocationOperation().execute("");
        }

    }
     /**
      * Waits about two seconds on a background thread, then reports the tracker given to its
      * constructor as a success.
      */
     private class LongOperation extends AsyncTask<String, Void, Boolean> {

        private GPSTracker gps;
        private Boolean checkGPS = false;

        public LongOperation(GPSTracker gps, Boolean checkGPS) {
         this.gps = gps;
            this.checkGPS = checkGPS;
        }

        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected Boolean doInBackground(String... params) {
            // busy-wait for a fixed delay
            long futureTime = System.currentTimeMillis() + 2000;
            Log.d("ddd","future time -> "+futureTime);

            // Spins without sleeping and logs on every pass until the clock passes futureTime.
            do {
                Log.d("ddd","future time loop -> "+System.currentTimeMillis()+"     "+futureTime);
            } while (System.currentTimeMillis() <= futureTime);

            return null;
        }

        @Override
        protected void onPostExecute(Boolean checkGPS) {

                // Reports success without checking canGetLocation.
                mGetDeviceLocation.onSuccess(gps);
                Log.d("ddd","future time final done -> "+ gps.getLongitude());

        }

        @Override
        protected void onProgressUpdate(Void... values) {}

    }
    /**
     * Its gps field shadows the outer one, so this path never sets the outer gps field.
     */
    private class WaitForLocationOperation extends AsyncTask<String, Void, Boolean> {

        private GPSTracker gps;
        private Boolean checkGPS = false;

        public WaitForLocationOperation() {
        }

        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected Boolean doInBackground(String... params) {
            // busy-wait for a fixed delay before reading the location
            long futureTime = System.currentTimeMillis() + 3000;
            Log.d("ddd","future time -> "+futureTime);

            // If started at t=10000 ms, futureTime is 13000, and the loop exits on the first clock
            // reading of 13001 or later.
            do {
                Log.d("ddd","future time loop -> "+System.currentTimeMillis()+"     "+futureTime);
            } while (System.currentTimeMillis() <= futureTime);

            // The result is null, and onPostExecute ignores its argument, so this return only
            // marks completion.
            return null;
        }

        /**
         * Runs on the main thread after the wait, so the tracker is created there and the callback
         * is invoked there.
         */
        @Override
        protected void onPostExecute(Boolean checkGPS) {


            // create class object
            gps = new GPSTracker(activity);


            // check if GPS enabled
            if (gps.canGetLocation()) {

                // Both outcomes pass the tracker, so a failure listener still receives it.
                mGetDeviceLocation.onSuccess(gps);
                Log.d("ddd","future time final done new -> "+ gps.getLongitude());

            } else {
                mGetDeviceLocation.onFailure(gps);
                Log.d("ddd","future time final done new fails -> ");

            }

        }

        @Override
        protected void onProgressUpdate(Void... values) {}

    }

    /**
     * Must be set before getLocation; otherwise a null activity is passed to GPSTracker.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Boolean getFirstCall() {
        return isFirstCall;
    }

    public void setFirstCall(Boolean firstCall) {
        isFirstCall = firstCall;
    }
}
