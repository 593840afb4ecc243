/*
 * Subclass that wires AssetDownloaderService's injected members in onCreate, before
 * super.onCreate. It sets the prefs, the stop label, the NotificationManager and a new
 * AndroidDownloader, whose receiver registers immediately, then calls init. downloadSoundbanks is
 * moved onto BackgroundExecutor, and any Throwable from it goes to the default uncaught-exception
 * handler. IntentBuilder_ builds intents aimed at this class.
 */
package com.quaterel.sensorizer.android;

import android.app.NotificationManager;
import android.content.Context;

import co.galdafen.galdafen.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class AssetDownloaderService_ extends AssetDownloaderService {


  private void initialize() {
    prefs = new AssetDownloaderPrefs_(this);
    stopLabel = getResources().getString(co.galdafen.galdafen.R.string.stop_downloading);
    notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
    downloader = AndroidDownloader_.newInstance(this);
    // init runs last because it needs the application context, and it sets up the file manager and
    // broadcast manager that the download path uses.
    init();
  }

  @Override
  public void onCreate() {
    initialize();
    super.onCreate();
  }

  public static IntentBuilder_ createIntentBuilder(Context context) {
    return new IntentBuilder_(context);
  }

  @Override
  public void downloadSoundbanks() {
    // Zero delay, with the id and serial left empty.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          AssetDownloaderService_.super.downloadSoundbanks();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class IntentBuilder_
      extends ServiceIntentBuilder<IntentBuilder_>
  {

    public IntentBuilder_(Context context) {
      super(context, AssetDownloaderService_.class);
    }

  }

}
