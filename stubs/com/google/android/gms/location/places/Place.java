// Stand-in for Google Play services' Place: a geocoded place, its id, address text and coordinates;
// its name is the first comma-separated part of the address.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    private final String id;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String address, LatLng latLng) {
        this.id = id;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() { return id; }

    public CharSequence getName() { return AutocompletePrediction.primaryOf(address); }

    public CharSequence getAddress() { return address; }

    public LatLng getLatLng() { return latLng; }

    @Override
    public String toString() { return "Place{" + address + ", " + latLng + "}"; }
}
