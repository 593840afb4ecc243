/*
 * Started service that fetches a fixed list of soundbank files into the cache directory through
 * AndroidDownloader. It shows an ongoing notification with a progress bar and a stop action, and
 * reports progress and the final outcome by local broadcast. ACTION_START runs downloadSoundbanks
 * on a background thread, which sets up the notification, then queues or short-circuits each file.
 * Each listener callback counts a success or failure. When every name has reported, finishDownload
 * stores the flag, broadcasts the outcome and stops the service, whose onDestroy cancels leftover
 * downloads.
 */
package com.quaterel.sensorizer.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import co.galdafen.galdafen.R;

import com.quaterel.sensorizer.android.devices.AndroidFileManager;
import com.pritato.sensorizer.devices.Debug;

import java.io.File;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EService
public class AssetDownloaderService extends Service {

    public static final String ACTION_START = "com.quaterel.downloader.ACTION_START";
    public static final String ACTION_STOP = "com.quaterel.downloader.ACTION_STOP";
    public static final String ACTION_PROGRESS_UPDATE = "com.quaterel.ACTION_PROGRESS_UPDATE";
    public static final String EXTRA_PROGRESS = "com.quaterel.ACTION_PROGRESS_UPDATE_PROGRESS";
    public static final String ACTION_DOWNLOADING_COMPLETE = "com.quaterel.ACTION_DOWNLOADING_COMPLETE";
    /**
     * The activity reads the boolean result under this same key.
     */
    public static final String ACTION_DOWNLOADING_COMPLETE_SUCCESS = "ACTION_DOWNLOADING_COMPLETE_SUCCESS";

    private static final int INPROGRESS_NOTIFICATION_ID = 10;
    /**
     * This is the request code for the stop PendingIntent. FLAG_UPDATE_CURRENT makes later calls
     * reuse and refresh the same intent.
     */
    private static final int APPROGRESS_NOTIFICATION_STOP_ACTION_PENDING_ID = 2;

    @StringRes
    protected String stopLabel;

    @Bean
    protected AndroidDownloader downloader;

    @SystemService
    NotificationManager notificationManager;

    @Pref
    AssetDownloaderPrefs_ prefs ;

    /**
     * The 50 is replaced by setProgressTotal before anything is counted.
     */
    private float progressTotal = 50;
    private int progressCount = 0;
    private int successCount = 0;
    private int failureCount = 0;
    private String[] soundbankNames;
    private NotificationCompat.Builder notificationBuilder;
    private AndroidFileManager fileManager;

    private LocalBroadcastManager broadcastManager;

    @AfterInject
    protected void init() {
        fileManager = new AndroidFileManager(getApplicationContext());
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, which is ignored
        // here.
        if (intent != null) {
            String action = intent.getAction();

            if (ACTION_START.equals(action)) {
                downloadSoundbanks();
            } else if (ACTION_STOP.equals(action)) {
                stopSelf();
            }
        }

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This drops queued downloads and unregisters the receiver. It runs after ACTION_STOP or
        // finishDownload's stopSelf.
        downloader.cancelAll();
        downloader.dispose();
        cancelNotification();

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Background
    void downloadSoundbanks() {
        // The builder must exist first, because incrementProgress in queueSoundbanks calls
        // updateNotification on it.
        showProgressNotification();
        queueSoundbanks();
    }

    private void queueSoundbanks() {
        soundbankNames = new String[] {
                "DigiPants.dpsoundbank",
                "DrumBone-Kit.dpsoundbank",
                "Dubstep.dpsoundbank",
                "Hip-Hop.dpsoundbank",
                "Industrial.dpsoundbank",
                "Jamaica-Kit.dpsoundbank",
                "Kalimba.dpsoundbank",
                "Trap-Kit.dpsoundbank",
                "Zen-Harp.dpsoundbank",
        };

        // The extra step makes the bar start above zero. With nine names the total is 10, so the
        // first increment shows 10% and each downloaded file adds 10, reaching 100.
        setProgressTotal(soundbankNames.length + 1);
        incrementProgress();
        
        for (final String name : soundbankNames) {
            downloadSoundbank(name);
        }
    }

    private void setProgressTotal(int total) {
        progressTotal = total;
    }

    private void downloadSoundbank(final String name) {
        AndroidDownloader.DownloadListener callback = new AndroidDownloader.DownloadListener() {
            @Override
            public void onDownloaded(File destinationFile) {
                // Only successes advance the bar, so any failure leaves it short of 100.
                incrementProgress();
                onSoundbankResult(true);
            }

            @Override
            public void onError(Exception e) {
                Debug.errorWithCause("Error downloading soundbank " + name, e);
                onSoundbankResult(false);
            }
        };

        // The relative path is resolved under AndroidFileManager's cache directory.
        File soundbankPath = fileManager.getCacheFile("samples/" + name);

        // An existing file counts as a success at once, on this background thread. If all nine
        // exist, the service finishes before queueSoundbanks returns.
        if (soundbankPath.exists()) {
            Debug.logInfo("File already exists, not re-downloading " + soundbankPath.getAbsolutePath());
            callback.onDownloaded(soundbankPath);
        } else {
            try {
                // The downloader returns without calling back when this URL is already pending, in
                // which case this soundbank is never counted.
                downloader.download(Uri.parse("http://downloads.example/soundbanks/android/" + name),
                        soundbankPath,
                        callback
                );
            } catch (Exception e) {
                // Synchronous failures such as a rejected enqueue are reported as a failure for
                // this name.
                callback.onError(e);
            }
        }
    }

    private void incrementProgress() {
        progressCount++;
        // The division is done in float, then truncated: count 3 of total 10 gives 30.
        int currentProgress = (int) (100 * ((float)progressCount / progressTotal));

        updateNotification(currentProgress);

        Intent intent = new Intent(ACTION_PROGRESS_UPDATE)
                .putExtra(EXTRA_PROGRESS, currentProgress);
        broadcastManager.sendBroadcast(intent);
    }

    private void finishDownload(boolean success) {
        // The outcome itself is stored, so any failure writes false and the activity will start
        // the service again next time.
        prefs.hasDownloadedFiles().put(success);
        Intent broadcast = new Intent(ACTION_DOWNLOADING_COMPLETE)
                .putExtra(ACTION_DOWNLOADING_COMPLETE_SUCCESS, success);
        broadcastManager.sendBroadcast(broadcast);
        cancelNotification();
        // This leads to onDestroy, which cancels any downloads still queued.
        stopSelf();
    }

    private void showProgressNotification() {
        Intent stopIntent = new Intent(getApplicationContext(), AssetDownloaderService_.class)
                .setAction(ACTION_STOP);
        PendingIntent pendingIntent = PendingIntent.getService(
                getApplicationContext(),
                APPROGRESS_NOTIFICATION_STOP_ACTION_PENDING_ID,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        notificationBuilder = new NotificationCompat.Builder(this);
        // Nothing is posted until the first updateNotification. setOngoing stops the user from
        // swiping the notification away.
        notificationBuilder.setContentTitle(getResources().getText(R.string.downloading_sound_banks))
                            .setSmallIcon(R.drawable.icon)
                            .setOngoing(true)
                            .addAction(R.drawable.close, stopLabel, pendingIntent);
    }

    private void updateNotification(int progress) {
        notificationBuilder.setProgress(100, progress, false);
        notificationManager.notify(INPROGRESS_NOTIFICATION_ID, notificationBuilder.build());
    }

    private void cancelNotification() {
        notificationManager.cancel(INPROGRESS_NOTIFICATION_ID);
    }

    protected void onSoundbankResult(boolean success) {
        if (success) {
            successCount++;
        } else {
            failureCount++;
        }

        // This compares against the name count, not progressTotal, because the total includes the
        // extra starting step.
        if (successCount + failureCount == soundbankNames.length) {
            if (failureCount == 0) {
                finishDownload(true);
            } else if (successCount == 0) {
                // Only when every soundbank failed are remaining downloads cancelled before
                // reporting. A partial failure reports without cancelling.
                downloader.cancelAll();
                finishDownload(false);
            } else {
                finishDownload(false);
            }
        }
    }
}
