/* Stand-in for the Play expansion-file library's ZipResourceFile (not served by any registry):
 * the called members only. commons-compress finds where a stored (uncompressed) entry's data
 * starts, so it can be played straight from the zip. */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;

public class ZipResourceFile {
    private final File file;

    public ZipResourceFile(String zipFileName) throws IOException {
        file = new File(zipFileName);
        if (!file.isFile()) {
            throw new IOException("No zip file " + zipFileName);
        }
    }

    /**
     * The entry's bytes in the zip; null when there is no such entry or it is compressed.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        try (ZipFile zip = ZipFile.builder().setFile(file).get()) {
            ZipArchiveEntry entry = zip.getEntry(assetPath);
            if (entry == null || entry.getMethod() != ZipArchiveEntry.STORED) {
                return null;
            }
            ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(fd, entry.getDataOffset(), entry.getSize());
        }
    }
}
