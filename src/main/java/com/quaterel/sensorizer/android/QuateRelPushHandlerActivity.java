package com.quaterel.sensorizer.android;

import android.content.Intent;

import com.quaterel.sensorizer.QuateRel;
import com.quaterel.sensorizer.QuateRelActivity_;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.utils.Utils;

public class QuateRelPushHandlerActivity extends QuateRel {

    @Override
    protected String getLaunchUrl() {
        return null;
    }

    /**
     * This method is also called when the app is currently open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String url = intent.getStringExtra("url");

        Debug.logInfo("Responding to new push: " + action);

        // With a url, load it and keep the normal new-intent handling.
        if (!Utils.isEmpty(url)) {
            Debug.logInfo("Push has url " + url);

            loadUrl(url);
            // keep default behavior
            super.onNewIntent(intent);

        } else {
            // Without a url, pass the action on to QuateRelActivity_ and finish, so this activity
            // does not stay in the back stack.
            Intent launchActivity = QuateRelActivity_.intentBuilder(this).action(action).get();
            startActivity(launchActivity);

            // don't continue to start QuateRel
            finish();
        }
    }


}
