/* Stand-in for Google Play services (see wearable/DataLayer): the called members only. A client
 * is connected while this process's data layer is running; callbacks come on the main thread. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.DataLayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored in this stub; the client reaches the data layer whatever was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private volatile boolean connected = false;

    public void connect() {
        // Play services returns at once, but this stub opens the link on the calling thread, which
        // can wait up to two seconds, then posts the callbacks.
        final ConnectionResult result = open();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                report(result);
            }
        });
    }

    /**
     * The timeout is ignored.
     */
    public ConnectionResult blockingConnect(long timeout, TimeUnit unit) {
        ConnectionResult result = open();
        report(result);
        return result;
    }

    private ConnectionResult open() {
        try {
            DataLayer.get().start();
            connected = true;
            return new ConnectionResult(ConnectionResult.SUCCESS);
        } catch (RuntimeException e) {
            return new ConnectionResult(ConnectionResult.TIMEOUT);
        }
    }

    private void report(ConnectionResult result) {
        if (result.isSuccess()) {
            for (ConnectionCallbacks callbacks : new ArrayList<>(connectionCallbacks)) {
                callbacks.onConnected(null);
            }
        } else {
            for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                listener.onConnectionFailed(result);
            }
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
