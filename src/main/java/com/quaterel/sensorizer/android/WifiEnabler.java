/*
 * Turns Wi-Fi on and reports through an Observable once a connectivity broadcast shows either
 * Wi-Fi connected or no connectivity. Each subscription calls setWifiEnabled(true); if that
 * reports failure it emits at once, otherwise it registers a ConnectionChangeReceiver that
 * unregisters itself and emits on the first decisive broadcast.
 */
package com.quaterel.sensorizer.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.pritato.sensorizer.devices.Debug;

import rx.Observable;
import rx.Subscriber;

public class WifiEnabler {

    public static Observable<Boolean> enableWifi(final Context context) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                Debug.logTaggedInfo("WifiEnabler", "Enabling Wifi");

                // Both branches emit true, and onCompleted is never called; each subscription
                // registers its own receiver.
                if (!wifiManager.setWifiEnabled(true)) {
                    Debug.logTaggedError("WifiEnabler", "Failed to set Wifi status to true");
                    subscriber.onNext(true);
                } else {
                    BroadcastReceiver connectChangeReceiver = new ConnectionChangeReceiver() {

                        @Override
                        public void onConnected() {
                            Debug.logTaggedInfo("WifiEnabler", "Wifi Connected");

                            context.unregisterReceiver(this);
                            subscriber.onNext(true);
                        }

                        @Override
                        public void onConnectionFailed() {
                            Debug.logTaggedInfo("WifiEnabler", "Wifi failed to connect");
                            context.unregisterReceiver(this);
                            subscriber.onNext(true);
                        }
                    };
                    IntentFilter filter = new IntentFilter();
                    // This string is the same action as ConnectivityManager.CONNECTIVITY_ACTION.
                    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

                    context.registerReceiver(connectChangeReceiver, filter);
                }
            }

        });
    }


    public static abstract class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI && activeNetworkInfo.isConnected()) {
                onConnected();
            } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                onConnectionFailed();
            }
        }

        public abstract void onConnected();

        public abstract void onConnectionFailed();
    }

}
