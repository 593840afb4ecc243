/*
 * Starts SensorizerService_ with the ACTION_START action, under a wake lock, whenever this
 * receiver gets a broadcast; the incoming intent's action and extras are never checked.
 */
package com.quaterel.sensorizer.android.boot;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.quaterel.sensorizer.android.SensorizerService_;

public class OnBootReceiver extends WakefulBroadcastReceiver {
    /**
     * A public no-argument constructor lets the platform create the receiver.
     */
    public OnBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, SensorizerService_.class);
        startServiceIntent.setAction("com.quaterel.sensorizer.ACTION_START");

        // Start the service, keeping the device awake while it is launching.
        Log.i("SimpleWakefulReceiver", "Starting galdafen SensorizerService");
        startWakefulService(context, startServiceIntent);
    }
}
