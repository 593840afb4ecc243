/* Stand-in for Google Play services (see DataLayer): the called members only. An asset carries
 * its bytes. */
package com.google.android.gms.wearable;

import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Asset {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }

    public static Asset createFromFd(ParcelFileDescriptor fd) {
        // Reads and closes the descriptor at once, unlike Play services, which keeps the
        // descriptor.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, read);
            }
            return new Asset(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable asset", e);
        }
    }
}
