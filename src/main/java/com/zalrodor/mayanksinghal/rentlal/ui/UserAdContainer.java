/*
 * Shows the logged-in user's own ads in a list and keeps that list in step with the server. On
 * create it reads the stored login JSON into a Registration, then posts its id to the all-posts
 * endpoint. The response handler clears the shared adList, refills it with Ad objects built by
 * returnAdData, and switches the empty-state panel, add button and remaining-count text to match
 * the number of ads. Pull-to-refresh, the snackbar's retry action and a preference flag checked in
 * onResume all go through the same connectivity check before fetching again. The navigation drawer
 * offers logout, which clears stored session keys, and a password change screen.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.adapter.AdContainerAdapter;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.Registration;
import com.zalrodor.mayanksinghal.rentlal.utils.PrefUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAdContainer extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    private AdContainerAdapter adContainerAdapter;
    /**
     * Shared by reference with AdContainerAdapter. It is cleared and refilled in place and never
     * reassigned, so the adapter always sees the current data as long as notifyDataSetChanged
     * follows each change.
     */
    private List<Ad> adList = new ArrayList<>();
    private FloatingActionButton addButton;
    private TextView countText;
    /**
     * Turned on at creation and turned off on every outcome of a fetch: no network, success, parse
     * error or HTTP failure.
     */
    SwipeRefreshLayout refreshLayout;
    /**
     * Parsed from the LOGIN_USER preference in fetchRegistration and stays null when no login is
     * stored. Both fetchData and makeNewPost read its id.
     */
    private Registration registration;
    private TextView debossText;
    private Boolean isUpdate = false;
    /**
     * Empty-state panel, shown when the user has no ads or the server answers with a code other
     * than SUCCESS_CODE.
     */
    private RelativeLayout userDescriptionContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_ads);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate_layout);
        userDescriptionContainer = (RelativeLayout) findViewById(R.id.user_description_container);
        addButton = (FloatingActionButton) findViewById(R.id.current_location);
        countText = (TextView) findViewById(R.id.count_text);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.content_user_ads_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.sick, R.color.present, R.color.absent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchDataFromSharedPref();
            }
        });
        // Shows the spinner straight away because a fetch is started at the end of onCreate.
        refreshLayout.setRefreshing(true);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter also receives the count text and the empty-state panel, so it can change
        // them as well as this activity.
        adContainerAdapter = new AdContainerAdapter(adList, this, coordinatorLayout, countText, userDescriptionContainer);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adContainerAdapter);

        // Order matters: registration must be loaded before any fetch, because fetchData reads its
        // id. fetchRegistration itself also starts a fetch when a stored login exists.
        fetchRegistration();
        fetchDataFromSharedPref();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen can set UPDATE_CREATE_DATA to ask for a reload. The flag is consumed here
        // and reset to the null marker, so later resumes don't fetch again until it is set anew.
        int watcher = PrefUtils.getInt(getBaseContext(), "UPDATE_CREATE_DATA", GlobalConstants.UPDATE_CREATE_DATA_NULL);
        if (watcher == GlobalConstants.UPDATE_CREATE_DATA) {
            fetchDataFromSharedPref();
            PrefUtils.putInt(getBaseContext(), "UPDATE_CREATE_DATA", GlobalConstants.UPDATE_CREATE_DATA_NULL);
        }
    }

    /**
     * Opens CreateAd with a fresh Ad that is marked new and owned by the current registration. The
     * Ad travels as a Serializable extra keyed by the Ad class's simple name, so the receiving
     * screen must read it with that same key.
     */
    public void makeNewPost(View view) {
        isUpdate = true;
        Intent i = new Intent(getBaseContext(), CreateAd.class);
        Ad adModel = new Ad();
        //set user id
        adModel.setRegistrationId(registration.getId());
        adModel.setIsNew(true);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        //put ad model to extras of intent
        extras.putSerializable(Ad.class.getSimpleName(), adModel);
        i.putExtras(extras);
        startActivity(i);
    }


    public void fetchRegistration() {
        // The login is stored as Gson JSON of a Registration under LOGIN_USER. When the key is
        // absent, registration stays unchanged and no fetch starts from here.
        String user_obj = PrefUtils.getString(getBaseContext(), "LOGIN_USER", null);
        if (user_obj != null) {
            Gson gson = new Gson();
            registration = gson.fromJson(user_obj, Registration.class);
            Log.d("user data", "user data session fetched " + registration.getPhoneNo() + "  " + registration.getId());
            fetchDataFromSharedPref();
        }
    }

    /**
     * Reads no preferences itself. It checks connectivity, then either stops the spinner and shows
     * a snackbar with a retry action, or posts to the server using the current registration.
     */
    public void fetchDataFromSharedPref() {
        if (!GlobalConstants.isNetworkAvailable(getBaseContext())) {
            refreshLayout.setRefreshing(false);
            openSnackbar(getString(R.string.snackbar_message_internet));
        } else {
            fetchData(registration);
        }
    }

    public void fetchData(final Registration registration) {

        AsyncHttpClient client = new AsyncHttpClient();
        // Connect timeout in milliseconds: 300000 ms is five minutes.
        client.setConnectTimeout(300000);
        RequestParams params = new RequestParams();
        params.put("reg_id", registration.getId());
        String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_GET_ALL_POST;
        client.post(serverPath, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseText = new String(responseBody, "UTF-8");
                    Log.d("get ", "get image path status_code " + responseText);
                    Log.d("get ", "get all post data " + responseText);
                    try {
                        // The list is cleared before parsing. As a result, a malformed response or
                        // a non-success code leaves the list empty rather than showing the
                        // previous ads.
                        adList.clear();
                        adContainerAdapter.notifyDataSetChanged();
                        JSONObject jsonObject = new JSONObject(responseText);
                        // Uses Object equality, so the parsed value must be of the same boxed type
                        // as SUCCESS_CODE to match; an Integer and a String with the same digits
                        // are not equal.
                        if (jsonObject.get("code").equals(GlobalConstants.SUCCESS_CODE)) {
                            JSONArray jsonArray = jsonObject.getJSONArray("payload");
                            // Three layouts are chosen here. With no ads, the empty panel and the
                            // full quota count are shown. At exactly MAXIMUM_AD_POST, the add
                            // button and count are hidden. Anything in between shows both the list
                            // and the add button. For example, if the maximum were 5 and 2 ads
                            // came back, the count would read "3 more Ads".
                            if (jsonArray.length() == 0) {
                                userDescriptionContainer.setVisibility(View.VISIBLE);
                                addButton.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                setAdCount(countText, jsonArray.length());
                            }
                            else if(jsonArray.length()==GlobalConstants.MAXIMUM_AD_POST) {
                                userDescriptionContainer.setVisibility(View.GONE);
                                addButton.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                countText.setVisibility(View.GONE);
                            }
                            else {
                                userDescriptionContainer.setVisibility(View.GONE);
                                addButton.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.VISIBLE);
                                setAdCount(countText, jsonArray.length());
                            }
                            Log.d("jsonArr", "Json array length " + jsonArray.length());
                            Log.d("jso", "json main data " + jsonObject.get("payload").toString());
                            int i = 0;
                            // Each payload element is turned into an Ad by returnAdData and
                            // appended, and the adapter is notified after every item.
                            while (i < jsonArray.length()) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                adList.add(returnAdData(jsonObj));
                                adContainerAdapter.notifyDataSetChanged();
                                Log.d("json", "json object get  payload  " + jsonObj.get("id"));
                                i++;
                            }
                            //code is not 1 -> means no data is received
                        } else {
                            Log.d("json exception", "no data available ");
                            userDescriptionContainer.setVisibility(View.VISIBLE);
                            addButton.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                            setAdCount(countText, 0);
                        }
                    } catch (JSONException e) {
                        openSnackbar(getString(R.string.snackbar_message_server_error));
                        Log.d("json exception", "json exception message " + e.getMessage());
                    }
                } catch (UnsupportedEncodingException e) {
                    openSnackbar(getString(R.string.snackbar_message_server_error));
                    Log.d("unsupported", "unsupported exception " + e.getMessage());
                }
                // Runs after both the normal and the error paths, so the spinner also stops after
                // a parse or encoding error.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                refreshLayout.setRefreshing(false);
                openSnackbar(getString(R.string.snackbar_message_server_error));
                Log.d("get ", "get image path status_code register " + statusCode + "   " + error.getMessage());
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                Log.d("get ", "get image path status_code register pos: " + bytesWritten + " len: " + totalSize);
            }
        });
    }

    /**
     * Shows how many more ads the user may post, computed as MAXIMUM_AD_POST minus count. For
     * example, a maximum of 5 with 2 ads gives "3 more Ads".
     */
    private void setAdCount(TextView textView, int count) {
        textView.setVisibility(View.VISIBLE);
        int availableCount = GlobalConstants.MAXIMUM_AD_POST - count;
        textView.setText(availableCount + " more Ads");
    }

    /**
     * Builds one Ad from a payload element. Optional fields are skipped when their text is "null",
     * which is how org.json renders JSONObject.NULL, so the Ad keeps its default for them. A
     * missing key makes get throw JSONException. That stops parsing at that point, but the partly
     * filled Ad is still returned and added to the list.
     */
    private Ad returnAdData(JSONObject jsonObj) {
        Ad adModel = new Ad();
        List<Integer> adImageIdList = new ArrayList<>();
        List<String> adImageNameList = new ArrayList<>();

        try {
            // The id is read without a "null" check, so it must be present and numeric.
            // Integer.valueOf, Float.valueOf and Double.valueOf throw NumberFormatException on
            // non-numeric text, and that exception is not caught by the JSONException handler in
            // this method.
            adModel.setId(Integer.valueOf(jsonObj.get("id").toString()));
            if (!jsonObj.get("description").toString().equals("null")) {
                adModel.setDescription(jsonObj.get("description").toString());
            }
            if (!jsonObj.get("created_at").toString().equals("null")) {
                adModel.setCreatedAt(jsonObj.get("created_at").toString());
            }
            if (!jsonObj.get("updated_at").toString().equals("null")) {
                adModel.setUpdatedAt(jsonObj.get("updated_at").toString());
            }
            if (!jsonObj.get("type").toString().equals("null")) {
                adModel.setType(Integer.valueOf(jsonObj.get("type").toString()));
            }
            if (!jsonObj.get("price").toString().equals("null")) {
                adModel.setPrice(Float.valueOf(jsonObj.get("price").toString()));
            }
            if (!jsonObj.get("lat").toString().equals("null")) {
                adModel.setLat(Double.valueOf(jsonObj.get("lat").toString()));
            }
            if (!jsonObj.get("lng").toString().equals("null")) {
                adModel.setLng(Double.valueOf(jsonObj.get("lng").toString()));
            }
            if (!jsonObj.get("is_complete").toString().equals("null")) {
                adModel.setIsComplete(Integer.valueOf(jsonObj.get("is_complete").toString()));
            }
            if (!jsonObj.get("is_created").toString().equals("null")) {
                adModel.setIsCreate(Integer.valueOf(jsonObj.get("is_created").toString()));
            }
            if (!jsonObj.get("lng").toString().equals("null")) {
                adModel.setLng(Double.valueOf(jsonObj.get("lng").toString()));
            }
            if (!jsonObj.get("location").toString().equals("null")) {
                adModel.setLocation(jsonObj.get("location").toString());
            }
            if (!jsonObj.get("title").toString().equals("null")) {
                adModel.setTitle(jsonObj.get("title").toString());
            }

            Log.d("fetching d", "fetching new data -> " + adModel.getLocation());
            //set ad name and id's
            JSONObject jsonObjectData = jsonObj.getJSONObject("ad_image_data");
            Log.d("jso", "json main data images data" + jsonObjectData.toString());
            JSONArray jsonArray = jsonObjectData.getJSONArray("name");
            JSONArray jsonArrayId = jsonObjectData.getJSONArray("id");
            Log.d("jso", "json main data images " + jsonArray.toString());
            // The loop length comes from the name array, while the id array is read at the same
            // index. If the id array is shorter, get throws JSONException and the remaining images
            // are dropped.
            int jsonLength = jsonArray.length();
            int i = 0;
            while (i < jsonLength) {
                // A pair is kept only when both its name and its id are non-null, so the two lists
                // always stay the same length and aligned.
                if (!jsonArray.get(i).toString().equals("null") && !jsonArrayId.get(i).toString().equals("null")) {
                    adImageIdList.add(Integer.valueOf(jsonArrayId.get(i).toString()));
                    adImageNameList.add(jsonArray.get(i).toString());
                    Log.d("json", "json object get  payload new  " + jsonArray.get(i).toString()
                            + "  length -> " + jsonArray.get(i).toString().length());
                }
                i++;
            }
            adModel.setAdImageId(adImageIdList);
            adModel.setAdImageName(adImageNameList);
        } catch (JSONException e) {
            Log.d("json exception", "json exception new " + e.getMessage());
        }
        Log.d("final model ", "final model -> " + adModel.getAdImageName().toString());
        return adModel;
    }


    private void openSnackbar(String message) {
        // The snackbar is created as LENGTH_LONG, but setDuration then overrides this to 8000 ms.
        // Its Retry action reruns the connectivity check and the fetch.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snackbar_message_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fetchDataFromSharedPref();
                    }
                }).setDuration(8000);
        snackbar.setActionTextColor(Color.RED);

        View snackbarView = snackbar.getView();
        // The message text is recoloured yellow by looking up the design library's snackbar_text
        // view inside the snackbar.
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Logout removes LOGIN_USER and three other stored keys, then starts MainActivity with
        // CLEAR_TOP. If a MainActivity is already in the task, the activities above it are
        // finished.
        if (id == R.id.nav_logout) {

            PrefUtils.removeSingle(getBaseContext(), "LOGIN_USER");
            PrefUtils.removeSingle(getBaseContext(), "ENTER_PHONE_ACTIVITY");
            PrefUtils.removeSingle(getBaseContext(), "OTP_ACTIVITY");
            PrefUtils.removeSingle(getBaseContext(), "LOGIN_ACTIVITY");
            Intent i = new Intent(getBaseContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        } else if (id == R.id.nav_change_password) {

            // Opens ChangePassword. The drawer is closed below for every item, including ones not
            // handled here.
            Intent i = new Intent(getBaseContext(), ChangePassword.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the tapped item as selected in the navigation view.
        return true;
    }
}
