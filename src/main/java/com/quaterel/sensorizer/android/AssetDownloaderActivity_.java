/*
 * Subclass that wires AssetDownloaderActivity's annotated members. In onCreate, before
 * super.onCreate, it creates the prefs and registers local receivers for the service's completion
 * and progress actions. Setting the content view notifies onViewChanged, which binds the three
 * views and calls start. updateProgress and onDownloadFinished are posted to a main-looper
 * Handler. Receivers are unregistered in onDestroy, and IntentBuilder_ starts this class.
 */
package com.quaterel.sensorizer.android;

import android.content.BroadcastReceiver;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.galdafen.galdafen.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AssetDownloaderActivity_ extends AssetDownloaderActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();
    private final IntentFilter downloadCompleteFilter = new IntentFilter();
    private final BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            AssetDownloaderActivity_.this.onDownloadCompleteReceived(intent);
        }

    }
    ;
    private final IntentFilter progressFilter = new IntentFilter();
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            AssetDownloaderActivity_.this.onProgressReceived(intent);
        }

    }
    ;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that registerOnViewChangedListener in initialize
        // attaches to it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged and then start, so the download flow begins at the end of
        // onCreate.
        setContentView(co.galdafen.galdafen.R.layout.asset_downloader);
    }

    private void initialize(Bundle savedInstanceState) {
        prefs = new AssetDownloaderPrefs_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // These strings must equal AssetDownloaderService.ACTION_DOWNLOADING_COMPLETE and
        // ACTION_PROGRESS_UPDATE, or the broadcasts are never delivered here.
        downloadCompleteFilter.addAction("com.quaterel.ACTION_DOWNLOADING_COMPLETE");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadCompleteReceiver, downloadCompleteFilter);
        progressFilter.addAction("com.quaterel.ACTION_PROGRESS_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, progressFilter);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static IntentBuilder_ createIntentBuilder(Context context) {
        return new IntentBuilder_(context);
    }
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked. A wrong T shows up as a ClassCastException at the caller's
        // assignment.
        return ((T) findViewById(id));
    }


    @Override
    public void onViewChanged(HasViews hasViews) {
        statusText = ((TextView) hasViews.internalFindViewById(co.galdafen.galdafen.R.id.statusText));
        // The field names differ from the layout ids: progressBar binds id downloadProgressBar,
        // and hintsText binds id hints.
        progressBar = ((ProgressBar) hasViews.internalFindViewById(co.galdafen.galdafen.R.id.downloadProgressBar));
        hintsText = ((TextView) hasViews.internalFindViewById(co.galdafen.galdafen.R.id.hints));
        // start runs on every notifyViewChanged, so another setContentView call would run the
        // start logic again.
        start();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops broadcasts from reaching an activity that is
        // going away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadCompleteReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
        super.onDestroy();
    }

    @Override
    public void updateProgress(final int progress) {
        // Even when called on the main thread, this defers the work to a later message instead of
        // running it inline.
        handler.post(new Runnable() {


                         @Override
                         public void run() {
                AssetDownloaderActivity_.super.updateProgress(progress);
            }

        }
        );
    }

    @Override
    public void onDownloadFinished(final boolean success) {
        handler.post(new Runnable() {


                         @Override
                         public void run() {
                AssetDownloaderActivity_.super.onDownloadFinished(success);
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        public IntentBuilder_(Context context) {
            super(context, AssetDownloaderActivity_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Only an Activity context can receive a result for requestCode. Other contexts start
            // the activity plainly, and the code is unused.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }

    }

}
