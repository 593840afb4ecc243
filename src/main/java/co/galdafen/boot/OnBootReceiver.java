/*
 * Starts the quick-launch overlay service when a broadcast arrives, with a wake lock that is held
 * until that service's onStartCommand calls completeWakefulIntent with the same intent.
 */
package co.galdafen.boot;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import co.galdafen.galdafen.GaldafenSwiperService_;

public class OnBootReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, GaldafenSwiperService_.class);
        Log.i("SimpleWakefulReceiver", "Starting galdafen quicklaunch @ ");
        startWakefulService(context, startServiceIntent);
    }
}
