/*
 * Maps the program's file operations onto Android storage. Read-only factory files come from the
 * APK assets and are mirrored into the cache dir, while user-saved files go under the cache dir's
 * QuateRel/ folder. Listing merges both sources, and a data-file lookup tries the factory copy
 * before the user folder. The presets list built by the superclass is stored in SharedPreferences
 * and removed whenever saveFile writes.
 */
package com.quaterel.sensorizer.android.devices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.devices.SensorizerFileLister;
import com.pritato.sensorizer.devices.SensorizerFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.NonNull;

/**
 * Factory files are copied from assets into the cache dir on first access. User files live under
 * QuateRel/ in the cache dir.
 */
public class AndroidFileManager extends SensorizerFileLister implements SensorizerFileManager {

    @NonNull
    private Context context;

    /**
     * Opened lazily by getPreferences and then reused.
     */
    private SharedPreferences preferences;

    public AndroidFileManager(Context context) {
        this.context = context;
    }

    public File getCacheFile(String filePath) {
        // Only builds the path, with no existence check: presets/presets/a.js becomes
        // <cacheDir>/presets/presets/a.js.
        return new File(context.getCacheDir() + "/" + filePath);
    }

    @Override
    public File getFile(String filePath) {
        File cacheFile = getCacheFile(filePath);

        // An existing cache copy is returned as it is, so a newer asset is not used until that
        // copy is deleted, as resetFactoryFiles does.
        if (!cacheFile.exists()) {
            try {
                InputStream stream = context.getAssets().open(filePath);
                try {
                    copyStream(stream, cacheFile);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
            } catch (Exception e) {
                // Any failure, including a missing asset, becomes a RuntimeException. getDataFile
                // relies on this to detect a user-only file.
                throw new RuntimeException(e);
            }
        }

        return cacheFile;
    }

    /**
     * Creates missing parent directories, then overwrites the destination in 8 KB chunks until
     * read returns -1. The caller closes the input stream.
     */
    public static void copyStream(InputStream stream, File destination) throws IOException {
        final String dirPath = destination.getParent();
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fileOutputStream = new FileOutputStream(destination);

        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = stream.read(buffer)) != -1) {
                if (bytesRead > 0) {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
            }


        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }


    @Override
    public File getDefaultPresetFile() {
        // Goes through getFile, so the first call copies the default preset out of the assets.
        return getFile("presets/presets/GaldafenDefault.js");
    }

    @Override
    public void saveFile(String subDir, String file, String saveData) throws IOException {
        File outFile = new File(resolveFile(subDir).getAbsolutePath() + "/" + file);

        FileWriter writer = new FileWriter(outFile);
        try {
            writer.write(saveData);
            // Clears the stored presets list so the next getPresetsJson rebuilds it including this
            // file.
            clearPresetsListCache();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    @Override
    public File getDataFile(String file) {
        try {
            // Tries the factory file first, for example presets/presets/x.js from the assets,
            // copying it into the cache as it goes.
            File preferredPath = getFile(getPresetsPath() + "/" + file);
            if (preferredPath.exists()) {
                return preferredPath;
            }
        } catch (RuntimeException e) {
            Debug.logTaggedInfo("AndroidFileManager", "Factory preset doesn't exist, loading from user directory: " + file);
        }

        return new File(resolveFile(getPresetsPath()).getAbsolutePath() + "/" + file);
    }

    @Override
    protected File resolveFile(String folder) {
        File root = getCacheFile("QuateRel/" + folder);
        // mkdirs runs on every call, so callers always get a directory that exists.
        root.mkdirs();

        return root;
    }

    @Override
    public String getPresetsPath() {
        return "presets/presets";
    }

    @Override
    public List<File> listFiles(String folder) {
        List<File> files = new ArrayList<>();

        try {
            // Factory files come first, each copied into the cache through getFile, and the user
            // files in QuateRel/<folder> follow. A listing failure drops only the factory part.
            String[] assetFiles = listAssets(folder);
            for (String file : assetFiles) {
                files.add(getFile(folder + "/" + file));
            }
        } catch (IOException e) {
            Debug.errorWithCause("Could not list factory files dir.", e);
        }

        File[] cacheFiles = resolveFile(folder).listFiles();
        files.addAll(Arrays.asList(cacheFiles));

        return files;
    }

    protected String[] listAssets(String folder) throws IOException {
        // AssetManager returns names relative to the folder, which is why listFiles and
        // resetFactoryFiles add the folder in front.
        return context.getAssets().list(folder);
    }

    // The presets JSON is cached in shared preferences.
    @Override
    public String getPresetsJson() {
        final String PREFERENCE_KEY = "SHARED_PREF_KEY_PRESETS_LIST";

        String json = null;

        SharedPreferences prefs = getPreferences();

        // A missing key and a stored null both count as having no stored list.
        if (prefs.contains(PREFERENCE_KEY)) {
            json = prefs.getString(PREFERENCE_KEY, null);
        }

        if (json == null) {
            json = super.getPresetsJson();

            // commit writes synchronously, so the stored list survives a restart until
            // clearPresetsListCache removes it.
            prefs.edit().putString(PREFERENCE_KEY, json).commit();
        }

        return json;
    }

    /**
     * Must run after any change to the preset files, otherwise getPresetsJson keeps returning the
     * old list.
     */
    public void clearPresetsListCache() {
        final String PREFERENCE_KEY = "SHARED_PREF_KEY_PRESETS_LIST";

        getPreferences()
                .edit()
                .remove(PREFERENCE_KEY)
                .commit();
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            // Mode 0 is MODE_PRIVATE, so only this app can read the file.
            preferences = context.getSharedPreferences("com.quaterel.sensorizer.AndroidFileManager", 0);
        }

        return preferences;
    }

    /**
     * Deletes all factory files that have been cached to disk, which will force them to be
     * copied again from the assets the next time they are fetched via getFile.
     */
    public void resetFactoryFiles() {
        try {
            String presetsPath = getPresetsPath();
            // Only cached copies of current assets are deleted; user presets under QuateRel/ are
            // kept.
            String[] assetFiles = listAssets(presetsPath);

            for (String filename : assetFiles) {
                File cachedFile = getCacheFile(presetsPath + "/" + filename);
                if (cachedFile.exists()) {
                    // A failed delete is only logged. getFile then keeps returning the old copy.
                    if (!cachedFile.delete()) {
                        Log.e("AndroidFileManager", "Failed to delete factory file " + filename + " from user dir.");
                    }
                    else {
                        Log.d("AndroidFileManager", "Deleted factory file " + filename + " from user dir.");
                    }
                }
            }

        } catch (IOException e) {
            Debug.errorWithCause("Failed to reload factory files.", e);
        }


    }
}
