/*
 * Lists ads near a location in a two-column staggered grid, fetched page by page from a server by
 * coordinates and range. The query centre comes from a place picked in the autocomplete box, a
 * device location read through GoogleApiClient after permission and settings checks, or a
 * GPSTracker passed to fetchDataWhenLocationisOn. Each path builds a ReceiveData from shared
 * fields (centre, range, lastId, received ids) and calls a fetchDataOn* wrapper. The wrapper sets
 * the onSearch and searchMore flags and may clear the lists before fetchFinalData posts the
 * request. The response handler parses ads, drops duplicate ids and appends an end-of-list card
 * when a page is short or the server reports no data.
 */
package com.zalrodor.mayanksinghal.rentlal.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.zalrodor.mayanksinghal.rentlal.EndlessRecyclerViewScrollListener;
import com.zalrodor.mayanksinghal.rentlal.GlobalConstants;
import com.zalrodor.mayanksinghal.rentlal.GoogleApi.GoogleLocation;
import com.zalrodor.mayanksinghal.rentlal.GoogleApi.PlaceAutocompleteAdapter;
import com.zalrodor.mayanksinghal.rentlal.MarshMallowPermission;
import com.zalrodor.mayanksinghal.rentlal.R;
import com.zalrodor.mayanksinghal.rentlal.adapter.AdReceiverAdapter;
import com.zalrodor.mayanksinghal.rentlal.interfaces.CustomLocationAddress;
import com.zalrodor.mayanksinghal.rentlal.interfaces.GoogleCustomPlace;
import com.zalrodor.mayanksinghal.rentlal.location.GPSTracker;
import com.zalrodor.mayanksinghal.rentlal.location.LocationAddress;
import com.zalrodor.mayanksinghal.rentlal.model.Ad;
import com.zalrodor.mayanksinghal.rentlal.model.CurrentLocation;
import com.zalrodor.mayanksinghal.rentlal.model.LatLong;
import com.zalrodor.mayanksinghal.rentlal.model.ReceiveData;
import com.zalrodor.mayanksinghal.rentlal.model.SearchQuery;
import com.zalrodor.mayanksinghal.rentlal.otpVerification.GpsReceiver;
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

public class AdListActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private static String TAG = "AD list activity";

    /**
     * Rows shown by adReceiverAdapter, which is built from this list in onCreate. The list is only
     * cleared or appended, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<Ad> adList = new ArrayList<>();
    /**
     * Ids of the entries in adList, kept in the same order and cleared together with it, used to
     * drop an ad that arrives twice. It also holds hasNoMoreData once the end-of-list card is
     * added, which keeps that card to one per cleared list.
     */
    private List<Integer> adModelId = new ArrayList<>();

    ArrayList<SearchQuery> searchQueryArrayList = new ArrayList<>();

    private ImageButton backButton;
    private RelativeLayout mainContent;
    private TextView locationTitle;

    /**
     * Taken from the lastId field of the latest successful page and sent as fromId on scroll
     * loads. Refresh, search and current-location queries send 0 instead, so they start from the
     * first page.
     */
    private long lastId = 0l;

    private AdReceiverAdapter adReceiverAdapter;

    public Boolean loading = false;

    /**
     * Marker stored in adModelId, not a real ad id, recording that the end-of-list card is already
     * in adList.
     */
    private static final int hasNoMoreData = -1;

    /**
     * startRange and endRange go into every request as startRange and range, and nothing in this
     * class reassigns them.
     */
    private Integer startRange = 0;
    private Integer endRange = 6;


    private RelativeLayout loadMoreRelativeLayout;

    private RecyclerView recyclerView;

    private RelativeLayout zeroData;
    private RelativeLayout showSetting;
    private RelativeLayout showGPSSetting;
    private RelativeLayout showCurrentLocation;

    private CoordinatorLayout coordinatorLayout;

    private static final int REQUEST_CODE_PERMISSION = 2;
    String mPermission = Manifest.permission.ACCESS_FINE_LOCATION;

    private MarshMallowPermission marshMallowPermission;
    private TextView rangeText;

    private ArrayList<String> mCountries;

    private Boolean showLocation = false;

    /**
     * Every id parsed by returnAdData since the last emptyRecyclerView. Ids are added before the
     * duplicate check in fetchFinalData, so a repeated id appears twice here. returnExcludedIdList
     * joins this list for scroll requests.
     */
    private List<Integer> gotAdIds = new ArrayList<>();

    /**
     * Gate in fetchFinalData. It is set false when the server answers NO_DATA_CODE, so later
     * scroll loads send nothing until a search, a current-location query or a refresh sets it true
     * again.
     */
    private Boolean searchMore = true;

    /**
     * True while the current results come from a picked place. returnAdData copies it onto each
     * parsed ad as its onSearch value.
     */
    private Boolean onSearch = false;

    private ImageButton searchDataClear;

    //this is used to check on back from permission menu check if access is provided
    //if access provided call google api
    private Boolean openPermissionSettingMenu = false;

    SwipeRefreshLayout refreshLayout;

    /**
     * True until the first successful response is decoded. Until then a pull-to-refresh only stops
     * the spinner, because there is no query yet to repeat.
     */
    private Boolean ifGetInitialLocation = true;

    private Boolean isFirstLocationCall = true;

    private Boolean searchAfterNetworkLoose = false;

    /**
     * While true, a new device location only updates currentLatLong for distances.
     * getGoogleCurrentLocation sets it false and nothing sets it back, so from then on every
     * location from onConnected or onLocationChanged starts a reverse geocode and a fetch.
     */
    Boolean fetchCurrentLocationForRange = true;

    /**
     * Chooses what the snackbar's Retry does: repeat the current-location lookup when true, or a
     * refresh when false.
     */
    private Boolean clickOnCurrentButtonLocation = false;

    private CurrentLocation currentLocation;


    /**
     * Replaced on each buildGoogleApiClient call after the old client is disconnected. onDestroy
     * removes this activity's location updates from it and disconnects it.
     */
    protected GoogleApiClient mGoogleApiClient;


    /**
     * Query centre sent to the server, set by a picked place, getLocationAddress or
     * fetchDataWhenLocationisOn. It keeps its 0,0 default until one of them runs, which
     * fetchFinalData treats as no location.
     */
    private double currentLatitude;
    private double currentLongitude;

    GpsReceiver gpsReceiver;

    private double currentSearchedLatitude;
    private double currentSearchedLongitude;

    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));

    private PlaceAutocompleteAdapter mAdapter;

    private AutoCompleteTextView mAutocompleteView;

    /**
     * Built in createLocationRequest and reused by onActivityResult when the user accepts the
     * location settings dialog.
     */
    LocationRequest mLocationRequest;

    private GPSTracker currentGpsData;

    /**
     * Latest device location, separate from the query centre. It is null until the first reading,
     * and returnAdData computes distances only when it is set.
     */
    private LatLong currentLatLong;

    private LocationManager mLocationManager;



    /**
     * Next page for the endless scroll. It keeps lastId and the exclusion list from
     * returnReceiveData, and fetchDataOnRange does not clear adList, so new ads are appended to
     * those already shown.
     */
    private void loadDataOnScroll(){
        ReceiveData receiveData = returnReceiveData();
        fetchDataOnRange(receiveData);
    }


    /**
     * Click handler for the current-location control. The View argument is not read.
     */
    public void getMyCurrentLocation(View view){
        getGoogleCurrentLocation();
    }


    /**
     * Second click target with the same action as getMyCurrentLocation.
     */
    public void getMyCurrentLocationAlt(View view){
        getGoogleCurrentLocation();
    }

    /**
     * Starts a device-location lookup, which reaches a fetch through onConnected or
     * onLocationChanged, then getLocationAddress.
     */
    private void getGoogleCurrentLocation(){
        // Without network the lookup is skipped, and clickOnCurrentButtonLocation makes the
        // snackbar's Retry call this method again rather than refresh.
        if(!GlobalConstants.isNetworkAvailable(getBaseContext())){
            refreshLayout.setRefreshing(false);
            searchAfterNetworkLoose = true;
            clickOnCurrentButtonLocation = true;
            openSnackbar(getString(R.string.snackbar_get_ads_network_error));
        }
        else{
            // Clearing fetchCurrentLocationForRange makes the next device location start a reverse
            // geocode and a fetch instead of only being stored.
            clickOnCurrentButtonLocation = false;
            fetchCurrentLocationForRange = false;
            showHideDataAuto();
            // Created here, and onResume reads it only while openPermissionSettingMenu is true.
            marshMallowPermission = new MarshMallowPermission(this);
            if(marshMallowPermission.checkPermissionForLocation())
            {
                Log.d("permission access","permission access");
                buildGoogleApiClient();
            }
            else
            {
                Log.d("permission access","permission denied");
                // The user's answer comes back in onRequestPermissionsResult.
                marshMallowPermission.requestPermissionForLocation();
            }
        }
    }



    /**
     * shows an error message with a retry action
     * @param errorMessage
     */
    private void openSnackbar(String errorMessage){
        // The 8000 ms passed to setDuration replaces LENGTH_LONG. The Retry listener reads
        // clickOnCurrentButtonLocation when tapped, not when the snackbar is built, so the flag's
        // value at tap time picks the action.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.snackbar_message_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickOnCurrentButtonLocation)
                            getGoogleCurrentLocation();
                        else
                            getDataOnRefresh();
                    }
                })
                .setDuration(8000);
        snackbar.setActionTextColor(Color.RED);
        // R.id.snackbar_text is the id of the snackbar's own message view, looked up here so its
        // colour can be changed.
        TextView snackbarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextColor(Color.YELLOW);
        snackbar.show();

    }


    /**
     * clear location search data
     * @param view
     */
    public void clearLocationSearchData(View view){
        // Setting empty text fires AutoCompleteTextChangeListener, which then hides this clear
        // button.
        mAutocompleteView.setText("");
    }


    /**
     * Wires the views, the pull-to-refresh, the endless grid and the place autocomplete. It starts
     * no request itself: data loads only after a place pick, a current-location click or a call to
     * fetchDataWhenLocationisOn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_user_ad_list_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        Log.d("current ","current location "+currentLocation);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.content_user_ad_list_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.sick, R.color.present, R.color.absent, R.color.colorPrimary, R.color.colorPrimaryDark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // getDataOnRefresh ignores pulls until the first response has arrived.
                getDataOnRefresh();
            }
        });

        //current location data
        currentLocation = new CurrentLocation();

        searchDataClear = (ImageButton) findViewById(R.id.search_data_clear);
        mainContent = (RelativeLayout)findViewById(R.id.main_content);
        showSetting = (RelativeLayout)findViewById(R.id.show_settings);
        showGPSSetting = (RelativeLayout) findViewById(R.id.show_gps_settings);
        zeroData = (RelativeLayout) findViewById(R.id.zero_data);
        showCurrentLocation = (RelativeLayout)findViewById(R.id.show_current_location);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinate_layout);
        searchDataClear = (ImageButton) findViewById(R.id.search_data_clear);
        locationTitle = (TextView) findViewById(R.id.location_title);
        rangeText = (TextView) findViewById(R.id.range_text);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadMoreRelativeLayout = (RelativeLayout) findViewById(R.id.load_more);
        backButton = (ImageButton) findViewById(R.id.back_button);
        adReceiverAdapter = new AdReceiverAdapter(adList, this, rangeText,currentLatLong);
        // Two vertical columns. The cast in the scroll listener below relies on this manager being
        // a StaggeredGridLayoutManager.
        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adReceiverAdapter);
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener((StaggeredGridLayoutManager) mLayoutManager,loading,this) {
            @Override
            public void onLoadMore(int current_page) {
                // Triggered only when new data needs to be appended to the list
                Log.d("loa","load on scroll final "+current_page);
                loadDataOnScroll();
            }
        });

        mAutocompleteView = (AutoCompleteTextView)findViewById(R.id.autoCompleteTextView);
        Point pointSize = new Point();
        // The display width in pixels, so the suggestion drop-down spans the whole screen.
        getWindowManager().getDefaultDisplay().getSize(pointSize);
        mAutocompleteView.setDropDownWidth(pointSize.x);
        mAutocompleteView.addTextChangedListener(new AutoCompleteTextChangeListener());

        GoogleLocation googleLocation = new GoogleLocation(this,mAutocompleteView);
        googleLocation.getLocation(new GoogleCustomPlace() {
            // A picked place becomes the new query centre. fromId is reset to 0 and the exclusion
            // list to null, so the search starts from the first page. fetchDataOnSearch then
            // empties the grid and marks the results as search results.
            @Override
            public void onSuccess(Place place) {
                    Log.d("gettting", "getting location success " + place.getAddress());
                    currentLatitude = place.getLatLng().latitude;
                    currentLongitude = place.getLatLng().longitude;
                    ReceiveData receiveData = returnReceiveData();
                    receiveData.setFromId(0L);
                    receiveData.setExcludedIdString(null);
                    fetchDataOnSearch(receiveData);
            }

            @Override
            public void onFailure(PlaceBuffer places) {
                Log.d("gettting", "getting location failure " + places.getStatus().getStatusMessage());
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                Log.d("gettting", "getting location connection failure "+connectionResult.getErrorMessage());
            }
        });

    }


    /**
     * Only the location request code is handled. A grant builds the API client. A denial shows the
     * settings panel only when no rationale may be shown, and does nothing else otherwise.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("request pemission","request permission "+requestCode);
        switch (requestCode) {
            case MarshMallowPermission.LOCATION_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    buildGoogleApiClient();
                }
                else {
                    // should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,mPermission)) {
                        Log.d("Req","kl granted");
                    } else {
                        //user choosed never ask again
                        showHideDataAuto();
                        // The other status panels are hidden first, so this is the only one
                        // visible.
                        showSetting.setVisibility(View.VISIBLE);
                        Toast.makeText(this, "Permission denied to read your Device location", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                return;
        }
    }


    /**
     * Location updates are removed from the client they were requested on before that client is
     * disconnected.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(gpsReceiver!=null)
            unregisterReceiver(gpsReceiver);
        if(mGoogleApiClient!=null){
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }


    /**
     * Coming back from the app's settings page after openSettingMenu: if location permission is
     * now granted, the client is built. The flag is cleared first, so later resumes do not rebuild
     * it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(openPermissionSettingMenu && marshMallowPermission.checkPermissionForLocation()) {
            openPermissionSettingMenu = false;
            Log.d("permission access", "permission access");
            buildGoogleApiClient();
        }
    }


    /**
     * Opens the system details page for this package, found by its package URI. The flag makes the
     * next onResume check the permission again.
     */
    public void openSettingMenu(View view){
        openPermissionSettingMenu = true;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Opens the system location settings. No flag is set, so returning from there does not retry
     * anything by itself.
     */
    public void openGPSSettingMenu(View view){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);


    }


    /**
     * Takes the query centre from the given GPSTracker and fetches at once, without waiting for
     * the reverse geocode, which only fills the search box. It goes through fetchDataOnRange, so
     * the current list, lastId and exclusions are kept and the new page is appended.
     */
    public void fetchDataWhenLocationisOn(GPSTracker gps){
        currentLatitude = gps.getLatitude();
        currentLongitude = gps.getLongitude();
        Log.d("getting text ", "getting text cur latlong " + currentLongitude);
        LocationAddress locationAddress = new LocationAddress();
        locationAddress.setLatitude(currentLatitude);
        locationAddress.setLongitude(currentLongitude);
        locationAddress.setContext(getApplicationContext());
        locationAddress.getAddressFromLocation(new CustomLocationAddress() {
            @Override
            public void onSuccess(String address) {
                Log.d("getting", "getting text success");
                mAutocompleteView.setText(address);
            }

            @Override
            public void onFailure() {
                Log.d("getting", "getting text failure");
            }
        });
        ReceiveData receiveData = returnReceiveData();
        fetchDataOnRange(receiveData);
    }


    /**
     * builds the request data from the current location, range and the ids of ads already received
     * @return
     */
    private ReceiveData returnReceiveData(){
        // withRange is always true, and fromId carries lastId. Callers that start a new query
        // override fromId with 0 and the exclusion string with null. The limit that fetchFinalData
        // compares against is not set here, so it is whatever ReceiveData holds by default.
        ReceiveData receiveData = new ReceiveData();
        receiveData.setLng(currentLongitude);
        receiveData.setLat(currentLatitude);
        receiveData.setStartRange(startRange);
        receiveData.setRange(endRange);
        receiveData.setFromId(lastId);
        receiveData.setWithRange(true);
        receiveData.setExcludedIdString(returnExcludedIdList());
        return receiveData;
    }

    /**
     * Joins the ids of every ad parsed since the list was last emptied into one comma-separated
     * string, e.g. [4, 9, 12] gives "4,9,12". It returns null, not an empty string, when no ids are
     * held.
     */
    private String returnExcludedIdList(){
        String returnList = null;
        if(gotAdIds.size() > 0){
            for(Integer id : gotAdIds){
                if(returnList == null)
                    returnList = String.valueOf(id);
                else
                    returnList = returnList+","+id;
            }
        }
        return returnList;
    }


    //hides all status views (settings, gps settings, zero data, current location)
    private void showHideDataAuto(){
        showSetting.setVisibility(View.GONE);
        showGPSSetting.setVisibility(View.GONE);
        zeroData.setVisibility(View.GONE);
        showCurrentLocation.setVisibility(View.GONE);
    }

    /**
     * Returns without a request when searchMore is false, so after a NO_DATA answer scroll loads
     * stay local. Otherwise it shows the content and load-more spinner and serialises the
     * ReceiveData with Gson into one form field. It then POSTs to the range endpoint, and the
     * handler below updates the lists.
     */
    public void fetchFinalData(ReceiveData receiveData){

        showHideDataAuto();

        if(searchMore) {
            mainContent.setVisibility(View.VISIBLE);
            loadMoreRelativeLayout.setVisibility(View.VISIBLE);
            Gson gson = new Gson();
            String receiveDataObject = gson.toJson(receiveData);
            Log.d("receive jsin data", "Receive jsin data " + receiveDataObject);
            AsyncHttpClient client = new AsyncHttpClient();
            // 300000 ms, which is five minutes, to connect.
            client.setConnectTimeout(300000);
            RequestParams params = new RequestParams();
            params.put("receive_data", receiveDataObject);


            String serverPath = GlobalConstants.GLOBAL_HTTP_PATH + GlobalConstants.PATH_GET_DATA_ON_RANGE;


            client.post(serverPath, params, new AsyncHttpResponseHandler() {
                // Runs on a 2xx reply. Parse errors are logged, not shown. The spinners are hidden
                // at the end whether parsing succeeded or not.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    loading = false;
                    String responseString = null;
                    try {
                        // An UnsupportedEncodingException here skips parsing and shows the
                        // server-error snackbar.
                        responseString = new String(responseBody, "UTF-8");
                        Log.d("get ", "get image path status_code " + responseString);

                        Log.d("get ", "get all post data on range " + responseString);

                        if(currentLatLong!=null){
                            Log.d(TAG,"current latlong new "+currentLatLong.getLatitude());
                        }
                        else{
                            Log.d(TAG,"current latlong new not defined");
                        }

                        try {
                            // From here on, pull-to-refresh sends real requests, even if the JSON
                            // below fails to parse.
                            ifGetInitialLocation = false;
                            JSONObject jsonObject = new JSONObject(responseString);
                            // get returns the parsed JSON value, so the match uses Object.equals
                            // and depends on the value's type as well as its content.
                            if (jsonObject.get("code").equals(GlobalConstants.SUCCESS_CODE)) {
                                // Read before the payload. A missing lastId throws JSONException
                                // and the whole page is dropped.
                                lastId = jsonObject.getLong("lastId");
                                Log.d("lst id", "last id to fetch " + lastId);
                                JSONArray jsonArray = jsonObject.getJSONArray("payload");
                                Log.d("jso", "json main data " + jsonObject.get("payload").toString() + " json array length " + jsonArray.length());
                                // Ends equal to the payload length, and is only logged.
                                int numItemReceivedFinal = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    numItemReceivedFinal = i + 1;
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    Log.d(TAG, "on get json object " + jsonObj.toString());
                                    Ad adGetData = returnAdData(jsonObj);
                                    // An empty list takes every ad without a check. Otherwise ids
                                    // already in adModelId are skipped, so a page that overlaps
                                    // the previous one adds only new ads: held ids [3, 5] and a
                                    // page [5, 8] add only 8.
                                    if (adList.size() == 0) {
                                        adModelId.add(adGetData.getId());
                                        adList.add(adGetData);
                                    } else {
                                        if (!adModelId.contains(adGetData.getId())) {
                                            adModelId.add(adGetData.getId());
                                            adList.add(adGetData);
                                            Log.d("data", "my data contains not " + adGetData.getId());
                                        } else {
                                            Log.d("data", "my data contains " + adGetData.getId());
                                        }
                                    }
                                    Log.d("json", "json object get  payload new data " + jsonObj.get("id"));
                                }
                                // A short page means the server has nothing further. If the limit
                                // were 6 and 4 ads arrived, the end-of-list card is appended.
                                if (jsonArray.length() < receiveData.getLimit()) {
                                    //show no more data card view
                                    setNoMoreDataCardView();
                                }
                                Log.d(TAG, "num item received " + numItemReceivedFinal);
                                adReceiverAdapter.notifyDataSetChanged();
                            }
                            else if (jsonObject.get("code").equals(GlobalConstants.NO_DATA_CODE)) {
                                Log.d("json", "has first data " + adList.size());
                                searchMore = false;
                                if (adList.size() == 0) {
                                    // Any coordinates other than 0,0 count as a known location here.
                                    // With a location, the zero-data view is shown; without one,
                                    // the content area is just hidden.
                                    if(currentLongitude!=0 || currentLatitude!=0){
                                        mainContent.setVisibility(View.GONE);
                                        zeroData.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        mainContent.setVisibility(View.GONE);
                                    }
                                } else
                                    setNoMoreDataCardView();
                            }

                        } catch (JSONException ex) {
                            Log.d("json exception", "json exception message " + ex.getMessage());
                        }


                    } catch (UnsupportedEncodingException ex) {
                        Log.d("unsupported", "unsupported exception " + ex.getMessage());
                        openSnackbar(getString(R.string.snackbar_message_server_error));
                    }
                    loadMoreRelativeLayout.setVisibility(View.GONE);
                    refreshLayout.setRefreshing(false);
                }

                // Network or HTTP error: the spinners stop and the snackbar offers Retry, which
                // follows clickOnCurrentButtonLocation.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d("get ", "get image path status_code register " + statusCode + "   " + error.getMessage());
                    refreshLayout.setRefreshing(false);
                    loadMoreRelativeLayout.setVisibility(View.GONE);
                    openSnackbar(getString(R.string.snackbar_message_server_error));
                }

                // Upload and download progress is only logged.
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    Log.d("get ", "get image path status_code register pos: " + bytesWritten + " len: " + totalSize);
                }
            });
        }
    }


    /**
     * Appends a placeholder Ad flagged noMoreData, with no id set, for the adapter to draw as the
     * end card. The marker in adModelId keeps this to one card until emptyRecyclerView runs, and
     * adding to both lists keeps them parallel.
     */
    private void setNoMoreDataCardView(){
        if(!adModelId.contains(hasNoMoreData)){
            adModelId.add(hasNoMoreData);
            Ad adModel = new Ad();
            adModel.setNoMoreData(true);
            adList.add(adModel);
            adReceiverAdapter.notifyDataSetChanged();
        }

    }



    /**
     * A new current-location query: the grid is emptied, results are not search results, and
     * requests are allowed again.
     */
    private void fetchDataOnCurrentLocation(ReceiveData receiveData){
        emptyRecyclerView();
        onSearch = false;
        searchMore = true;
        fetchFinalData(receiveData);

    }

    /**
     * Scroll or GPSTracker load: the list and searchMore are left as they are, so after a NO_DATA
     * answer this sends nothing.
     */
    private void fetchDataOnRange(ReceiveData receiveData){
        onSearch = false;
        fetchFinalData(receiveData);
    }

    /**
     * A new place search: the grid is emptied, results are marked as search results, and requests
     * are allowed again.
     */
    private void fetchDataOnSearch(ReceiveData receiveData){
        emptyRecyclerView();
        onSearch = true;
        searchMore = true;
        fetchFinalData(receiveData);
    }

    /**
     * Empties the grid but keeps onSearch, so refreshing after a place search still marks ads as
     * search results. getDataOnRefresh sets searchMore before calling this.
     */
    private void fetchDataOnRefresh(ReceiveData receiveData){
        emptyRecyclerView();
        fetchFinalData(receiveData);
    }

    /**
     * Both lists are cleared together so adModelId stays parallel to adList, and the received ids
     * go with them so the next page excludes only this query's ads.
     */
    private void emptyRecyclerView(){
        adModelId.clear();
        adList.clear();
        gotAdIds.clear();
        adReceiverAdapter.notifyDataSetChanged();
    }


    /**
     * Repeats the current query from the first page with the same centre. Before any response it
     * only stops the spinner, and without network it shows the snackbar instead.
     */
    private void getDataOnRefresh(){
        if(ifGetInitialLocation)
            refreshLayout.setRefreshing(false);
        else{
            if(!GlobalConstants.isNetworkAvailable(getBaseContext())){
                refreshLayout.setRefreshing(false);
                searchAfterNetworkLoose = true;
                openSnackbar(getString(R.string.snackbar_get_ads_network_error));
            }
            else{
                searchMore = true;
                ReceiveData receiveData = returnReceiveData();
                receiveData.setFromId(0l);
                receiveData.setExcludedIdString(null);
                fetchDataOnRefresh(receiveData);
            }
        }
    }


    /**
     * Click handler that closes this screen.
     */
    public void backActivity(View view){
        finish();
    }



    /**
     * Copies one payload object into an Ad. A field is set only when its string form is not
     * "null", which is how JSONObject.NULL prints, so JSON nulls leave the Ad's default. A missing
     * key throws JSONException, which stops parsing there, and the partly filled Ad is still
     * returned.
     */
    private Ad returnAdData(JSONObject jsonObj){
        Ad adModel = new Ad();
        List<Integer> adImageIdList = new ArrayList<Integer>();
        List<String> adImageNameList = new ArrayList<String>();
        try {
            adModel.setId(Integer.valueOf(jsonObj.get("id").toString()));
            // Recorded for the exclusion list before fetchFinalData checks for duplicates.
            if(!jsonObj.get("id").toString().equals("null"))
                gotAdIds.add(Integer.valueOf(jsonObj.get("id").toString()));
            if (!jsonObj.get("description").toString().equals("null"))
                adModel.setDescription(jsonObj.get("description").toString());
            if (!jsonObj.get("created_at").toString().equals("null"))
                adModel.setCreatedAt(jsonObj.get("created_at").toString());
            if (!jsonObj.get("updated_at").toString().equals("null"))
                adModel.setUpdatedAt(jsonObj.get("updated_at").toString());
            if (!jsonObj.get("type").toString().equals("null"))
                adModel.setType(Integer.valueOf(jsonObj.get("type").toString()));
            if (!jsonObj.get("price").toString().equals("null"))
                adModel.setPrice(Float.valueOf(jsonObj.get("price").toString()));
            if (!jsonObj.get("lat").toString().equals("null"))
                adModel.setLat(Double.valueOf(jsonObj.get("lat").toString()));
            if (!jsonObj.get("lng").toString().equals("null"))
                adModel.setLng(Double.valueOf(jsonObj.get("lng").toString()));
            if (!jsonObj.get("is_complete").toString().equals("null"))
                adModel.setIsComplete(Integer.valueOf(jsonObj.get("is_complete").toString()));
            if (!jsonObj.get("is_created").toString().equals("null"))
                adModel.setIsCreate(Integer.valueOf(jsonObj.get("is_created").toString()));
            if (!jsonObj.get("lng").toString().equals("null"))
                adModel.setLng(Double.valueOf(jsonObj.get("lng").toString()));
            if (!jsonObj.get("location").toString().equals("null"))
                adModel.setLocation(jsonObj.get("location").toString());
            if (!jsonObj.get("title").toString().equals("null")) {
                Log.d("range", "title on fire " + jsonObj.get("title").toString());
                adModel.setTitle(jsonObj.get("title").toString());
            }
            if (!jsonObj.get("range").toString().equals("null")) {
                Log.d("range", "range on fire " + jsonObj.get("range").toString());
                adModel.setRange(Integer.valueOf(jsonObj.get("range").toString()));
            }
            if (!jsonObj.get("rangeString").toString().equals("null")) {
                Log.d("range", "rangeString on fire " + jsonObj.get("rangeString").toString());
                adModel.setRangeString(jsonObj.get("rangeString").toString());
            }
            if (!jsonObj.get("phone_no").toString().equals("null")) {
                Log.d("phone_no", "phone_no on fire " + jsonObj.get("phone_no").toString());
                adModel.setPhoneNo(jsonObj.get("phone_no").toString());
            }


            // Both branches compute the same distance from the device location and differ only in
            // the onSearch value stored on the ad. An ad lacking either coordinate gets neither
            // the flag nor a distance.
            if(onSearch){
                if(adModel.getLat()!= null && adModel.getLng()!=null){
                    adModel.setOnSearch(true);
                    // A distance is computed only when there is a device fix. Location.distanceTo
                    // gives the result in metres.
                    if(currentLatLong!=null){
                        double distanceCommonLocation = returnDistance(adModel.getLat(),adModel.getLng(),
                                currentLatLong.getLatitude(),currentLatLong.getLongitude());
                        adModel.setDistanceCommonLocation(distanceCommonLocation);
                    }
                }
            }
            else{
                if(adModel.getLat()!= null && adModel.getLng()!=null){
                    adModel.setOnSearch(false);
                    if(currentLatLong!=null){
                        double distanceCommonLocation = returnDistance(adModel.getLat(),adModel.getLng(),
                                currentLatLong.getLatitude(),currentLatLong.getLongitude());
                        adModel.setDistanceCommonLocation(distanceCommonLocation);
                    }
                }
            }


            // ad_image_data holds parallel name and id arrays, paired by index, and a pair is
            // skipped when either side is null. Names ["a.jpg", null] with ids [7, 8] give only id
            // 7 with "a.jpg". An id array shorter than the name array throws JSONException.
            JSONObject jsonObjectData = jsonObj.getJSONObject("ad_image_data");

            Log.d("jso","json main data images data"+jsonObjectData.toString());
            JSONArray jsonArray = jsonObjectData.getJSONArray("name");
            JSONArray jsonArrayId = jsonObjectData.getJSONArray("id");
            Log.d("jso","json main data images "+jsonArray.toString());
            for(int i=0;i<jsonArray.length();i++) {
                if(!jsonArray.get(i).toString().equals("null") && !jsonArrayId.get(i).toString().equals("null")) {
                    adImageIdList.add(Integer.valueOf(jsonArrayId.get(i).toString()));
                    adImageNameList.add(jsonArray.get(i).toString());
                    Log.d("json", "json object get  payload new  " + jsonArray.get(i).toString() + "  length -> " + jsonArray.get(i).toString().length());
                }
            }

            adModel.setAdImageId(adImageIdList);
            adModel.setAdImageName(adImageNameList);
        }
        catch (JSONException ex){
            Log.d("json exception", "json exception new " + ex.getMessage());
        }


        Log.d("final model ","final model -> "+adModel.getAdImageName().toString());
        return adModel;
    }

    /**
     * Builds two Location objects whose provider strings are only labels. distanceTo returns a
     * float in metres, widened to double. Two points one degree of latitude apart on the same
     * meridian give about 111,000 metres.
     */
    private double returnDistance(double latA,double lngA,double latB,double lngB){
        Location locationA = new Location("point A");

        locationA.setLatitude(latA);
        locationA.setLongitude(lngA);

        Location locationB = new Location("point B");

        locationB.setLatitude(latB);
        locationB.setLongitude(lngB);

        return locationA.distanceTo(locationB);
    }

    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = GlobalConstants.GOOGLE_LOCATION_REQUEST_CHECK_SETTINGS;

    /**
     * Builds a GoogleApiClient. Uses the addApi method to request the
     * LocationServices API.
     */
    private void buildGoogleApiClient() {
        // The progress dialog is hidden later by onLocationChanged, connection failure or
        // suspension, a cancelled settings dialog, or either reverse-geocode callback. Any
        // previous client is disconnected first, so the field holds only the newest one.
        showProgressDialog(getString(R.string.fetching_location));
        if(mGoogleApiClient!=null)
            mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connection is asynchronous and ends in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }


    /**
     * Sets up a high accuracy location request and checks whether the device
     * location settings satisfy it.
     */
    protected void createLocationRequest() {
        // Reached from onConnected when there is no last known location.
        showProgressDialog(getString(R.string.fetching_location));
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(10000);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(5000);

        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // The settings check is asynchronous, and its answer arrives in the callback below.
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                Log.d(TAG, "onResult: newd global");
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    // Settings already meet the request. The first reading arrives in
                    // onLocationChanged, which removes the updates, so this gives a single
                    // reading.
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d(TAG, "onResult: newd 1");
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, mLocationRequest, AdListActivity.this);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Log.d(TAG, "onResult: newd 2");
                            // Shows the system dialog to turn location on. The answer comes back
                            // in onActivityResult under REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(AdListActivity.this,REQUEST_CHECK_SETTINGS);

                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d(TAG, "onResult: newd 3");
                        // Location settings are not satisfied and cannot be fixed here,
                        // so no dialog is shown.
                        break;
                }
            }
        });
    }


    /**
     * Other request codes are ignored. Only the settings dialog's answer is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.d(TAG, "onResult: newd result ok");
                        // With location off, updates start only after the user accepts the
                        // settings dialog. If the user cancels, no location is requested.
                        LocationServices.FusedLocationApi.requestLocationUpdates(
                                mGoogleApiClient, mLocationRequest, this);
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(TAG, "onResult: newd result cancel");
                        hideProgressDialog();
                        break;
                }
                break;
        }
    }

    /**
     * Uses the last known location at once when there is one, without requesting updates.
     * Otherwise it starts the settings check and updates in createLocationRequest.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "onConnected: base connection");

        Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if(mLastLocation!= null) {
            currentLatLong = new LatLong();
            currentLatLong.setLongitude(mLastLocation.getLongitude());
            currentLatLong.setLatitude(mLastLocation.getLatitude());
            // While fetchCurrentLocationForRange is true, the location is only stored for
            // distances. After getGoogleCurrentLocation cleared it, the location is geocoded and
            // fetched.
            if(!fetchCurrentLocationForRange)
                getLocationAddress(currentLatLong);
            Log.d(TAG, "onConnected: get locations "+mLastLocation.getLatitude());
        }
        else
        {
            createLocationRequest();
        }
    }


    /**
     * Only hides the dialog and logs; no retry is made.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        hideProgressDialog();
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    /**
     * connect() leads back to onConnected, which reads the last location again.
     */
    @Override
    public void onConnectionSuspended(int cause) {
        hideProgressDialog();
        Log.i(TAG, "Connection suspended");
        mGoogleApiClient.connect();
    }

    /**
     * Stores the reading and removes the updates at once, so each request yields one reading. The
     * fetch follows only when fetchCurrentLocationForRange is false.
     */
    @Override
    public void onLocationChanged(Location location) {
        hideProgressDialog();
        Log.d(TAG, "onConnected: get locations update "+location.getLatitude());
        currentLatLong = new LatLong();
        currentLatLong.setLongitude(location.getLongitude());
        currentLatLong.setLatitude(location.getLatitude());
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        if(!fetchCurrentLocationForRange)
            getLocationAddress(currentLatLong);
    }



    /**
     * Copies the location into the query centre and reverse-geocodes it. The fetch runs only if
     * the geocode succeeds: the box gets the address and the grid restarts from the first page. A
     * failure hides the dialog and fetches nothing.
     */
    public void getLocationAddress(LatLong latLong){
        currentLatitude = latLong.getLatitude();
        currentLongitude = latLong.getLongitude();
        Log.d("getting text ", "getting text cur latlong " + currentLongitude);
        LocationAddress locationAddress = new LocationAddress();
        locationAddress.setLatitude(currentLatitude);
        locationAddress.setLongitude(currentLongitude);
        locationAddress.setContext(getApplicationContext());
        locationAddress.getAddressFromLocation(new CustomLocationAddress() {
            @Override
            public void onSuccess(String address) {
                hideProgressDialog();
                Log.d("getting", "getting text success");
                mAutocompleteView.setText(address);
                // Shows the refresh spinner from code. The response or failure handler in
                // fetchFinalData stops it.
                refreshLayout.setRefreshing(true);
                showCurrentLocation.setVisibility(View.GONE);
                ReceiveData receiveData = returnReceiveData();
                receiveData.setFromId(0l);
                receiveData.setExcludedIdString(null);
                fetchDataOnCurrentLocation(receiveData);

            }

            @Override
            public void onFailure() {
                hideProgressDialog();
                Log.d("getting", "getting text failure");
            }
        });

    }



    /**
     * Shows the clear button only while the search box holds non-blank text. Whitespace-only text
     * such as "  " counts as empty and hides it.
     */
    private class AutoCompleteTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.d(TAG, "onTextChanged: "+charSequence.toString().trim().length());
            if(charSequence.toString().trim().length() == 0){
                searchDataClear.setVisibility(View.GONE);
            }
            else{
                searchDataClear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    public interface Range{
        Integer FIRST = 30;
        Integer SECOND = 30;
    }


}
