// Stand-in for Google Play services' GoogleApiClient: keeps the Context for the location and places
// stand-ins; connect() (and build() of an auto-managed client) reports onConnected(null) to the
// connection callbacks, posted on the main thread (a connection never fails) unless disconnect() came first.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public Context getContext() { return context; }

    private boolean connected;

    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) if (connected) c.onConnected(null);
        });
    }

    /** A pending connection is dropped: its callbacks are not called. */
    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private boolean autoManage;

        public Builder(Context context) { this.context = context; }

        /** Every stand-in API works with any client, so the API needs no set-up. */
        public Builder addApi(Api api) { return this; }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            if (!callbacks.contains(listener)) callbacks.add(listener);
            return this;
        }

        /** A stand-in connection never fails, so failure listeners are never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) { return this; }

        /** The client connects as soon as it is built. */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            // This stub ignores the activity, client id and listener and connects once at build;
            // Play services instead connects an auto-managed client in the activity's onStart and
            // disconnects it in onStop.
            autoManage = true;
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, new ArrayList<>(callbacks));
            if (autoManage) client.connect();
            return client;
        }
    }
}
