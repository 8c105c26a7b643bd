// Stand-in for Google Play services' AutocompletePredictionBuffer: the Status and predictions of a
// GeoDataApi.getAutocompletePredictions request.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

/**
 * Has no release() in this stub, unlike the Play services buffer, which is released after use.
 */
public class AutocompletePredictionBuffer implements Result {
    private final Status status;
    private final List<AutocompletePrediction> predictions;

    public AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        this.status = status;
        this.predictions = predictions;
    }

    @Override
    public Status getStatus() { return status; }

    public int getCount() { return predictions.size(); }

    public AutocompletePrediction get(int index) { return predictions.get(index); }
}
