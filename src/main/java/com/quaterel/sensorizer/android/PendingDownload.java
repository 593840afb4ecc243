/*
 * Holds one queued download: its source Uri, its destination file and the listener to notify.
 * Lombok builds a constructor that rejects null for all three.
 */
package com.quaterel.sensorizer.android;

import android.net.Uri;

import java.io.File;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor
class PendingDownload {
    @NonNull
    protected Uri url;

    @NonNull
    private File filePath;

    @NonNull
    AndroidDownloader.DownloadListener listener;


}
