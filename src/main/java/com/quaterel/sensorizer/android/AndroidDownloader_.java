/*
 * Builds an AndroidDownloader outside injection: newInstance stores the Context, takes the
 * DownloadManager from it, then calls init, which registers the completion receiver at once.
 */
package com.quaterel.sensorizer.android;

import android.app.DownloadManager;
import android.content.Context;

public final class AndroidDownloader_ extends AndroidDownloader {

  private Context appContext;

  private AndroidDownloader_(Context context) {
    appContext = context;
    initialize();
  }

  public static AndroidDownloader_ newInstance(Context context) {
    return new AndroidDownloader_(context);
  }

  private void initialize() {
    downloadManager = ((DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE));
    context = appContext;
    init();
  }

}
