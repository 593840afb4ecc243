/*
 * Cordova activity whose pause handling is exactly the base class's.
 */
package com.quaterel.sensorizer.android.cordova;

import org.apache.cordova.CordovaActivity;

public class PausableCordovaActivity extends CordovaActivity {

    @Override
    protected void onPause() {
        super.onPause();
    }

}
