/*
 * Receives push notifications and routes an opened notification to QuateRelPushHandlerActivity
 * instead of the default launch activity. The rest of the handling for opened notifications is
 * left to the library's base receiver.
 */
package com.quaterel.sensorizer.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

public class QuateRelParsePushBroadcastReceiver extends ParsePushBroadcastReceiver {

    /**
     * Opened pushes start QuateRelPushHandlerActivity, which reads the url extra.
     */
    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return QuateRelPushHandlerActivity.class;
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        super.onPushOpen(context, intent);
    }

}
