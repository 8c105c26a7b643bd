/*
 * Connects a Google Places autocomplete field to a listener. getLocation builds a GoogleApiClient
 * with the Geo Data API, attaches a suggestion adapter limited to BOUNDS_NORTH_INDIA, and listens
 * for taps on suggestions. A tap looks up the chosen place by its id. The result callback then
 * hands the first Place, or the failed buffer, to the GoogleCustomPlace given to getLocation, and
 * connection failures go to the same listener. The two-argument constructor must run before
 * getLocation, because getLocation uses the activity and the view that constructor stores.
 */
package com.zalrodor.mayanksinghal.rentlal.GoogleApi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zalrodor.mayanksinghal.rentlal.interfaces.GoogleCustomPlace;

public class GoogleLocation implements GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClient.ConnectionCallbacks {

    private Context context;
    /**
     * Built in getLocation and shared by the suggestion adapter and the place lookup in the click
     * listener; it stays null until getLocation runs.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * this view contains your autocomplete field
     */
    private AutoCompleteTextView mAutocompleteView;
    /**
     * Receives every outcome: onSuccess, onFailure and onConnectionFailed. It is set at the start
     * of getLocation, before the client is built, so failures reported later always find it set.
     */
    private GoogleCustomPlace googleCustomPlace;
    /**
     * Holds the current suggestions; the click listener reads the tapped prediction from it by
     * list position.
     */
    private PlaceAutocompleteAdapter mAdapter;
    /**
     * Google API will check and return place through geoLocation
     * within these bounds.
     */
    private static final LatLngBounds BOUNDS_NORTH_INDIA = new LatLngBounds(
            new LatLng(23.63936, 68.14712), new LatLng(28.20453, 97.34466));
    private Activity activity;
    public GoogleLocation() {

    }
    public GoogleLocation(Activity activity, AutoCompleteTextView autoCompleteTextView) {
        this.activity = activity;
        mAutocompleteView = autoCompleteTextView;
    }

    public void getLocation(GoogleCustomPlace googleCust) {
        googleCustomPlace = googleCust;

        // enableAutoManage ties connecting and disconnecting to the activity's lifecycle, so the
        // activity must be a FragmentActivity or this cast throws; 0 is the client id given to
        // enableAutoManage.
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage((FragmentActivity) activity,
                        0, this)
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mAutocompleteView.setOnItemClickListener(mAutocompleteClickListener);
        mAdapter = new PlaceAutocompleteAdapter(activity, mGoogleApiClient, BOUNDS_NORTH_INDIA, null);
        mAutocompleteView.setAdapter(mAdapter);
    }

    /**
     * Listener that handles selections from suggestions from the AutoCompleteTextView that
     * displays Place suggestions.
     * Gets the place id of the selected item and issues a request to the Places Geo Data API
     * to retrieve more details about the place.
     *
     * @see com.google.android.gms.location.places.GeoDataApi#getPlaceById(GoogleApiClient,
     * String...)
     */
    private AdapterView.OnItemClickListener mAutocompleteClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            /*
             Retrieve the place ID of the selected item from the Adapter.
             The adapter stores each Place suggestion in a AutocompletePrediction from which we
             read the place ID and title.
              */
            final AutocompletePrediction item = mAdapter.getItem(position);
            final String placeId = item.getPlaceId();
            final CharSequence primaryText = item.getPrimaryText(null);

            Log.i("get resutl", "Autocomplete item selected: " + primaryText);

            // The lookup is asynchronous: nothing is returned here, and the result arrives later
            // on mUpdatePlaceDetailsCallback.
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                    .getPlaceById(mGoogleApiClient, placeId);
            placeResult.setResultCallback(mUpdatePlaceDetailsCallback);

            Log.i("get resutl", "Called getPlaceById to get Place details for " + placeId);
        }
    };

    /**
     * Callback for results from a Places Geo Data API query that passes the first place result
     * (or the failure) on to the GoogleCustomPlace listener.
     */
    private ResultCallback<PlaceBuffer> mUpdatePlaceDetailsCallback
            = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // On failure the listener receives the buffer itself, which is released right after it
            // returns, so it should read the status during onFailure and not keep the buffer.
            if (!places.getStatus().isSuccess()) {
                googleCustomPlace.onFailure(places);
                // Request did not complete successfully
                Log.e("get result", "Place query did not complete. Error: " + places.getStatus().toString());
                places.release();
                return;
            }
            // Get the Place object from the buffer.
            final Place place = places.get(0);
            googleCustomPlace.onSuccess(place);
            // Released after the listener returns; a Place taken from a PlaceBuffer is backed by
            // that buffer, so the listener should use the place before returning.
            places.release();
        }
    };

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("connection failuer", "new connection failure");
        // Forwarded to the listener set in getLocation.
        googleCustomPlace.onConnectionFailed(connectionResult);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("connection", "connection get fails");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("connection", "connection get suspend");
    }
}
