package com.quaterel.sensorizer.android.cordova.plugin;

import android.content.Intent;
import android.net.Uri;

import com.pritato.sensorizer.devices.Debug;

import org.apache.cordova.CordovaPlugin;

public class PlayStorePlugin extends CordovaPlugin {

    private static final String PLAY_STORE_URL_BASE = "https://play.google.com/store/apps/";

    @Override
    public boolean onOverrideUrlLoading(String url){
        try {
            if (url.startsWith(PLAY_STORE_URL_BASE)) {
                String appPath = url.substring(PLAY_STORE_URL_BASE.length());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://" + appPath));
                cordova.getActivity().startActivity(intent);

                return true;
            }
        } catch (Exception e) {
            // Any failure, including starting the activity, is logged, and default loading takes
            // over.
            Debug.errorWithCause("Failed to parse URI of play store: link", e);
        }

        return super.onOverrideUrlLoading(url);
    }

}
