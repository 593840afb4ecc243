/*
 * Empty @SharedPref marker. AssetDownloaderPrefs_ defines the hasDownloadedFiles flag.
 */
package com.quaterel.sensorizer.android;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface AssetDownloaderPrefs {

}
