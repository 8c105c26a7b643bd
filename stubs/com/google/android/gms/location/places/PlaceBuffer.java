// Stand-in for Google Play services' PlaceBuffer: the Status and places of a GeoDataApi.getPlaceById
// request; release() empties the buffer (places already taken from it stay valid).
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class PlaceBuffer implements Result {
    private final Status status;
    private final List<Place> places;

    public PlaceBuffer(Status status, List<Place> places) {
        this.status = status;
        this.places = new ArrayList<>(places);
    }

    @Override
    public Status getStatus() { return status; }

    public int getCount() { return places.size(); }

    public Place get(int index) { return places.get(index); }

    public void release() { places.clear(); }
}
