/*
 * Checks a saved login against the server before routing the user onward, showing only a loader
 * while it waits. onCreate takes the Registration from the launching intent's extras and calls
 * fetchLoginData. fetchLoginData finishes at once if no Registration was passed; otherwise it
 * calls httpLoginMatchUser to post the id, password and phone to the match-user endpoint. A
 * USER_MATCHED code sends the user to UserAdContainer. Any other code, a parse or encoding error,
 * or a request failure sends them to LoginActivity. Both routes finish this activity before
 * starting the next one.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.adapter.AdContainerAdapter;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.Registration;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoaderActivity extends AppCompatActivity {


    private RecyclerView recyclerView;


    private AdContainerAdapter adContainerAdapter;
    private List<Ad> adList = new ArrayList<>();


    private TextView countText;
    private RelativeLayout userDescriptionContainer;


    /**
     * Supplies the id, password and phone sent by httpLoginMatchUser; it is null when the intent
     * carried no Registration under the expected key.
     */
    private Registration registration;


    private FloatingActionButton addButton;

    private Boolean isUpdate=false;
    private CoordinatorLayout coordinatorLayout;

    private static String TAG = "Loader activity";

    SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView debossText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar); // Setting toolbar as the ActionBar with setSupportActionBar() call

        progressBar = (ProgressBar) findViewById(R.id.login_loader_bar);
        Intent intent = getIntent();


        Bundle extras = intent.getExtras();




        // The intent must carry extras. A missing Registration key yields null here, and
        // fetchLoginData then finishes without a request.
        registration = (Registration) extras.getSerializable(Registration.class.getSimpleName());
        fetchLoginData();

    }



    private void fetchLoginData() {


        // With no Registration there is nothing to verify, so the activity closes without opening
        // another screen.
        if(this.registration!= null) {

            httpLoginMatchUser();

        }
        else {

            finish();
        }
    }

    public void httpLoginMatchUser(){



        AsyncHttpClient client = new AsyncHttpClient();
        // 300 * 1000 milliseconds gives a five-minute connection timeout.
        client.setConnectTimeout(300*1000);
        RequestParams params = new RequestParams();

        // Unlike the login and OTP requests, these values are sent as separate form fields rather
        // than as one JSON string.
        params.put("id",this.registration.getId());
        params.put("password",this.registration.getPassword());
        params.put("phone",this.registration.getPhoneNo());


        String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_MATCH_USER;
        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    String s = new String(bytes, "UTF-8");
                    Log.d("get ", "get image path status_code " + i);

                    Log.d("get ", "get all post data login verification " + i);
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // Object.equals needs the JSON value to have the constant's type and
                        // value. Every other code falls through to the login screen.
                        if (jsonObject.get("code").equals(GlobalConstants.USER_MATCHED)) {

                            // A reply without a payload object throws JSONException here, which
                            // also routes to the login screen.
                            JSONObject jsonObjectPayload = jsonObject.getJSONObject("payload");


                            Log.d(TAG, "user matched  "+jsonObjectPayload.optString("id"));


                            sendIntent();

                        } else {
                            Log.d(TAG, "user matched  not ");

                            sendLoginIntent();
                        }

                    }
                    catch(JSONException e) {
                        // Any parse failure is treated as an unmatched user rather than shown as
                        // an error.
                        Log.d("json exception", "json exception message verification" + e.getMessage());

                        sendLoginIntent();
                    }
                }
                catch(UnsupportedEncodingException e) {

                    sendLoginIntent();
                    Log.d("unsupported", "unsupported exception verification " + e.getMessage());
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // Request failures also route to login, so this screen never stays open after the
                // request ends.
                Log.d(TAG, "onFailure: match user "+throwable.getMessage());
                sendLoginIntent();
            }

            @Override
            public void onProgress(long pos, long len) {
                super.onProgress(pos, len);

                Log.d("get ", "get image path status_code register pos: " + pos + " len: " + len);
            }
        });
    }


    private void sendIntent() {


        Intent i = new Intent(getBaseContext(),UserAdContainer.class);
        // NEW_TASK is set on the intent for the ad screen; the login route below uses CLEAR_TOP
        // instead.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Finishing first removes this loader from the back stack, so Back from the next screen
        // does not return here.
        finish();
        startActivity(i);

    }

    private void sendLoginIntent() {
        Intent i = new Intent(getBaseContext(),LoginActivity.class);
        // CLEAR_TOP reuses an existing LoginActivity by finishing the activities above it, rather
        // than stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        finish();
        startActivity(i);
    }

}
