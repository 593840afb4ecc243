/*
 * Wraps the private SharedPreferences file named AssetDownloaderPrefs and exposes one boolean,
 * hasDownloadedFiles. The activity and the service each create their own instance to read and
 * write this flag.
 */
package com.quaterel.sensorizer.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AssetDownloaderPrefs_ extends SharedPreferencesHelper {

    public AssetDownloaderPrefs_(Context context) {
        super(context.getSharedPreferences("AssetDownloaderPrefs", Context.MODE_PRIVATE));
    }

    public BooleanPrefField hasDownloadedFiles() {
        // This returns a new wrapper on each call. An unset key reads as false.
        return booleanField("hasDownloadedFiles", false);
    }

    public static final class AssetDownloaderPrefsEditor_
            extends EditorHelper<AssetDownloaderPrefsEditor_>
    {

        AssetDownloaderPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

    }

}
