/* Stand-in for org.apache.cordova.plugin.FileDataStore (not in the served Cordova framework):
 * the called members only. Files live in the app's files directory. */
package org.apache.cordova.plugin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDataStore {
    private final Context context;

    public FileDataStore(Context context) {
        this.context = context;
    }

    /**
     * The absolute path of name plus extension, in the folder if one is given, or "" when there
     * is no such file.
     */
    public String getFilePath(String name, String folder, String extension) {
        File dir = folder == null ? context.getFilesDir() : new File(context.getFilesDir(), folder);
        File file = new File(dir, name + extension);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /**
     * Copies the stream into the files directory under the name and closes it.
     */
    public boolean copyFileToDataDir(InputStream in, String fileName) {
        try (InputStream input = in; OutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }
}
