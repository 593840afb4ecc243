/*
 * Application subclass that starts AndroidAnalytics once, when the app process is created.
 */
package com.galdafen.tappurwear;

import android.app.Application;

import com.galdafen.shared.AndroidAnalytics;

public class GaldafenWearApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        AndroidAnalytics.start(this);
    }
}
