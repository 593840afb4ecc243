/*
 * Wraps the system DownloadManager so callers can fetch a URL into a chosen file and be told of
 * success or failure through a DownloadListener. download enqueues a request and records a
 * PendingDownload under the returned id. A receiver created in init hears completion broadcasts
 * and calls handleDownloadComplete, which copies the system's file to the destination, notifies
 * the listener and forgets the id. init must run before dispose, and dispose unregisters that
 * receiver.
 */
package com.quaterel.sensorizer.android;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.quaterel.sensorizer.android.devices.AndroidFileManager;
import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.pritato.sensorizer.devices.Debug;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.SystemService;

@EBean
public class AndroidDownloader {

    /**
     * Shared by all instances. It matches only the completion broadcast that DownloadManager
     * sends.
     */
    private static IntentFilter downloadCompleteFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

    @RootContext
    protected Context context;

    @SystemService
    DownloadManager downloadManager;

    @SuppressLint("UseSparseArrays")
    private HashMap<Long, PendingDownload> pendingDownloads = new HashMap<>();

    DownloadBroadcastReceiver receiver;

    @AfterInject
    protected void init() {
        // The receiver registers itself in its constructor, so completions are heard from this
        // point until dispose.
        receiver = new DownloadBroadcastReceiver();
    }

    protected void handleDownloadComplete(long downloadId) {
        PendingDownload download = pendingDownloads.get(downloadId);
        if (download != null) {
            File destFile = download.getFilePath();
            // A null URI means the system holds no finished file for this id. The listener gets an
            // error, and both the system record and the map entry are dropped before returning.
            if (downloadManager.getUriForDownloadedFile(downloadId) == null) {
                download.getListener().onError(new Exception("Download failed"));
                downloadManager.remove(downloadId);
                pendingDownloads.remove(downloadId);
                return ;
            }

            try {
                Debug.logInfo("Moving download to " + destFile.getAbsolutePath());

                // DownloadManager keeps the file in its own storage, because the request sets no
                // destination, so it is read here and copied to destFile. The AutoCloseInputStream
                // closes the descriptor when the try block ends.
                ParcelFileDescriptor file = downloadManager.openDownloadedFile(downloadId);
                try (ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(file)) {
                    AndroidFileManager.copyStream(in, destFile);
                    download.getListener().onDownloaded(destFile);
                }

            } catch (IOException e) {
                download.getListener().onError(e);
            } finally {
                // Runs after both success and IOException. The system entry, including its
                // downloaded file, is deleted, and the id is no longer tracked either way.
                downloadManager.remove(downloadId);
                pendingDownloads.remove(downloadId);
            }
        } else {
            // Reached for any completion id not in the map, for example one arriving after
            // cancelAll has cleared it.
            Debug.error("Got download that wasn't queued");
        }
    }

    public void download(final Uri url, final File destinationFile, DownloadListener callback) {

        // Guava's filterValues gives a view of entries whose Uri equals url. Only its size is
        // read.
        Map<Long, PendingDownload> alreadyDownloading = com.google.common.collect.Maps.filterValues(
                pendingDownloads, new Predicate<PendingDownload>() {
                    @Override
                    public boolean apply(PendingDownload input) {
                        return input.url.equals(url);
                    }
                }
        );

        // A matching pending URL skips the request even if destinationFile differs, and this
        // call's callback is never invoked.
        if (alreadyDownloading.size() > 0) {
            Debug.logInfo("Already downloading " + destinationFile.getAbsolutePath());
            return ;
        }

        // create our new download request
        DownloadManager.Request request = new DownloadManager.Request(url);
        // Metered and roaming networks are excluded, so the system waits for an unmetered
        // connection before fetching.
        request.setAllowedOverMetered(false)
                .setAllowedOverRoaming(false)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        Debug.logInfo("Starting download to " + destinationFile.getAbsolutePath());

        // start the download
        final Long enqueuedId = downloadManager.enqueue(request);
        // The completion broadcast carries this same id, which is how handleDownloadComplete finds
        // the destination and listener.
        pendingDownloads.put(enqueuedId, new PendingDownload(url, destinationFile, callback));
    }

    public void dispose() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this should be called once per instance.
        receiver.unregister();
    }

    public void cancelAll() {
        // A failure to remove one id is logged and the loop moves on. The map is cleared
        // afterwards regardless.
        for (Long id : pendingDownloads.keySet()) {
            try {
                downloadManager.remove(id);
            } catch (Exception e) {
                Debug.errorWithCause("Failed to cancel download, id: " + id, e);
            }
        }

        pendingDownloads.clear();
    }

    public interface DownloadListener {
        void onDownloaded(File destinationFile);
        void onError(Exception e);
    }

    public class DownloadBroadcastReceiver extends BroadcastReceiver {

        public DownloadBroadcastReceiver() {
            // Registration uses the application context, and unregister must use the same one.
            context.getApplicationContext().registerReceiver(this, downloadCompleteFilter);
        }

        public void unregister() {
            context.getApplicationContext().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                // A missing extra reads as 0. Any id not in the map is only logged by
                // handleDownloadComplete.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                handleCompletedDownload(downloadId, context);
            }
        }

        void handleCompletedDownload(long downloadId, Context context) {
            handleDownloadComplete(downloadId);
        }
    }

}
