/*
 * Home screen offering two actions, sell and buy, each taking a View so it can serve as a click
 * handler. Sell reads a JSON-encoded Registration saved in preferences under "LOGIN_USER". If one
 * is found it is decoded with Gson and passed on to LoaderActivity; if not, the user is sent to
 * LoginActivity. Buy always opens AdListActivity. A granted location-permission result starts a
 * one-off location lookup, and a failed lookup shows the settings alert.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.MarshMallowPermission;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.interfaces.AlertDialogCancelEvent;
import com.zalrodor.mayanksinghal.rentlal.interfaces.GetDeviceLocation;
import com.zalrodor.mayanksinghal.rentlal.location.GPSCurrentLocation;
import com.zalrodor.mayanksinghal.rentlal.location.GPSTracker;
import com.zalrodor.mayanksinghal.rentlal.model.Registration;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);



    }

    public void sell(View view){

        // The null default means a missing session key takes the login branch, so a stored value
        // is the only sign that a user is logged in.
        String user_obj = PrefUtils.getString(getBaseContext(), "LOGIN_USER", null);
        if(user_obj !=null){
            Gson gson = new Gson();
            // The stored string must be JSON for a Registration. Its phone number and id are only
            // logged here, and the whole object is forwarded.
            Registration logged_in_user = gson.fromJson(user_obj, Registration.class);
            Log.d("user data","user data session"+ logged_in_user.getPhoneNo() + "  "+logged_in_user.getId());

            Intent i = new Intent(this, LoaderActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();
            // The extra is keyed by the simple class name "Registration", so the receiving screen
            // must read it back with that same key.
            extras.putSerializable(Registration.class.getSimpleName(), logged_in_user);
            i.putExtras(extras);
            startActivity(i);

        }
        else{

            // No Registration is attached here, so LoginActivity starts without a user.
            Intent i = new Intent(getBaseContext(), LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }

    }


    public void buy(View view){
        Intent i = new Intent(getBaseContext(), AdListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * setFirstCall(true) is applied before getLocation is called. A successful lookup runs no code
     * here. A failed one asks the GPSTracker to show its settings alert, and cancelling that alert
     * only logs.
     */
    private void getCurrentLocation() {

        GPSCurrentLocation gpsCurrentLocation = new GPSCurrentLocation();
        gpsCurrentLocation.setActivity(MainActivity.this);
        gpsCurrentLocation.setFirstCall(true);
        gpsCurrentLocation.getLocation(new GetDeviceLocation() {

            @Override
            public void onSuccess(GPSTracker gps) {

            }
            @Override
            public void onFailure(GPSTracker gps) {
                gps.showSettingsAlert(new AlertDialogCancelEvent() {
                    @Override
                    public void onCancel(Boolean ifCancel) {
                        Log.d("cancel","Cancel ouside new");
                    }
                });
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        Log.d("request pemission","request permission "+requestCode);
        switch (requestCode) {
            case MarshMallowPermission.LOCATION_PERMISSION_REQUEST_CODE:
                // Android gives empty result arrays when a permission request is interrupted, so
                // the length check comes before the index. Only the first permission's result is
                // checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getCurrentLocation();
                }
                break;
        }
    }



}
