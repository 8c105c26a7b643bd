// Stand-in for Google Play services' GeoDataApi: autocomplete predictions are the platform Geocoder's
// matches for the typed text (the bounds and filter are not applied). A prediction's place id encodes
// the place's coordinates and address text, so getPlaceById rebuilds the place from the id alone.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoDataApi {
    private static final int SUCCESS = 0, NETWORK_ERROR = 7, ERROR = 13;
    private static final int MAX_RESULTS = 5;
    private static final String ID_PREFIX = "geocoder:";

    GeoDataApi() {}

    /** Runs the (blocking) Geocoder when the result is awaited: await() it off the main thread. */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
            GoogleApiClient client, final String query, LatLngBounds bounds, AutocompleteFilter filter) {
        final Context context = client.getContext();
        return new PendingResult<>(() -> {
            if (!Geocoder.isPresent()) {
                return new AutocompletePredictionBuffer(new Status(ERROR, "No geocoder on this device"),
                        Collections.<AutocompletePrediction>emptyList());
            }
            List<AutocompletePrediction> predictions = new ArrayList<>();
            try {
                List<Address> found = geocode(context, query);
                if (found != null) {
                    for (Address a : found) {
                        if (!a.hasLatitude() || !a.hasLongitude()) continue;
                        String text = addressText(a);
                        predictions.add(new AutocompletePrediction(idOf(a.getLatitude(), a.getLongitude(), text), text));
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                return new AutocompletePredictionBuffer(new Status(NETWORK_ERROR, String.valueOf(e.getMessage())),
                        Collections.<AutocompletePrediction>emptyList());
            }
            return new AutocompletePredictionBuffer(new Status(SUCCESS, "OK"), predictions);
        });
    }

    /**
     * Play services sends these ids through the client to the Places service. This stub never uses
     * the client and rebuilds each place by decoding its id.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String... placeIds) {
        return new PendingResult<>(() -> {
            List<Place> places = new ArrayList<>();
            for (String id : placeIds) {
                Place place = placeOf(id);
                if (place == null) {
                    return new PlaceBuffer(new Status(ERROR, "Unknown place id: " + id), Collections.<Place>emptyList());
                }
                places.add(place);
            }
            return new PlaceBuffer(new Status(SUCCESS, "OK"), places);
        });
    }

    /** The Geocoder's matches for the typed text. */
    private static List<Address> geocode(Context context, String query) throws IOException {
        return new Geocoder(context).getFromLocationName(query, MAX_RESULTS);
    }

    /** The address lines joined with ", ", or the feature name if there are none. */
    private static String addressText(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
            String line = a.getAddressLine(i);
            if (line == null || line.isEmpty()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(line);
        }
        return sb.length() > 0 ? sb.toString() : String.valueOf(a.getFeatureName());
    }

    /**
     * Play services place ids are opaque strings issued by the server. Here the id is built
     * locally: 12.5, 77.25 and "Main St, Springfield" give
     * geocoder:12.5,77.25;Main%20St%2C%20Springfield.
     */
    private static String idOf(double lat, double lng, String text) {
        return ID_PREFIX + lat + "," + lng + ";" + Uri.encode(text);
    }

    private static Place placeOf(String id) {
        if (id == null || !id.startsWith(ID_PREFIX)) return null;
        String[] parts = id.substring(ID_PREFIX.length()).split(";", 2);
        String[] coords = parts[0].split(",", 2);
        if (parts.length != 2 || coords.length != 2) return null;
        try {
            LatLng latLng = new LatLng(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]));
            return new Place(id, Uri.decode(parts[1]), latLng);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
