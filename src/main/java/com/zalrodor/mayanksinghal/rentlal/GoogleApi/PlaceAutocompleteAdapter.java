/*
 * Typing in the attached view runs the Filter: performFiltering queries Places.GeoDataApi on the
 * filter's worker thread, and publishResults swaps in the new list on the main thread, which
 * getCount, getItem and getView then read. The ArrayAdapter's own item list stays empty, so
 * results is the only data the adapter shows. The bounds and AutocompleteFilter given to the
 * constructor are passed unchanged to every query.
 */
package com.zalrodor.mayanksinghal.rentlal.GoogleApi;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for an AutoCompleteTextView that lists the Places autocomplete predictions for the typed
 * text, one row per prediction showing its full text.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    private final AutocompleteFilter placeFilter;
    /**
     * Replaced as a whole on each publish and never edited in place; it starts empty, so getCount
     * is 0 before the first query returns.
     */
    private List<AutocompletePrediction> results = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        // The platform's one-line row layout, whose text1 TextView is the view getView writes the
        // prediction into.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
        this.placeFilter = filter;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return results.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getFullText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the blocking query may be awaited here.
                List<AutocompletePrediction> found = new ArrayList<>();
                // Null or blank input skips the query and publishes an empty list, so clearing the
                // field empties the suggestions.
                if (constraint != null && constraint.toString().trim().length() > 0) {
                    AutocompletePredictionBuffer buffer = Places.GeoDataApi.getAutocompletePredictions(
                            googleApiClient, constraint.toString(), bounds, placeFilter).await();
                    // A failed status leaves found empty, so an error looks the same to the view
                    // as having no matches.
                    if (buffer.getStatus().isSuccess()) {
                        for (int i = 0; i < buffer.getCount(); i++) found.add(buffer.get(i));
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                filterResults.count = found.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                results = (List<AutocompletePrediction>) filterResults.values;
                // With no rows, the data is marked invalid instead of just changed, so the view
                // drops the list it was showing.
                if (filterResults.count > 0) notifyDataSetChanged();
                else notifyDataSetInvalidated();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Sets the text the field shows once a row is picked: the prediction's full text,
                // or the default conversion for any other object.
                return resultValue instanceof AutocompletePrediction
                        ? ((AutocompletePrediction) resultValue).getFullText(null)
                        : super.convertResultToString(resultValue);
            }
        };
    }
}
