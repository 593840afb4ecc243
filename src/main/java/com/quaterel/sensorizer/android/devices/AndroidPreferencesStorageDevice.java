/*
 * Adapts a named SharedPreferences file to PreferencesStorageDevice. Reads go straight to the
 * stored values, while writes wait in a lazily created editor until commit.
 */
package com.quaterel.sensorizer.android.devices;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritato.sensorizer.server.devices.PreferencesStorageDevice;

import java.io.IOException;

/**
 * Values put collect in one editor and are saved only on commit.
 */
public class AndroidPreferencesStorageDevice implements PreferencesStorageDevice {

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public AndroidPreferencesStorageDevice(Context context, String name) {
        preferences = context.getSharedPreferences(name, 0);
    }

    @Override
    public String getString(String key) {
       // A missing key reads as an empty string. Values put but not yet committed are not visible
       // here.
       return preferences.getString(key, "");
    }

    @Override
    public PreferencesStorageDevice putString(String key, String value) {
        getEditor().putString(key, value);
        return this;
    }

    @Override
    public void commit() throws IOException {
        // Calling commit before any put throws IllegalArgumentException. A failed write throws
        // IOException.
        if (editor == null) {
            throw new IllegalArgumentException("Failed to call put() before calling commit()");
        }

        if (!editor.commit()) {
            // The editor is dropped on failure as well as on success, so the next put starts a new
            // batch.
            editor = null;
            throw new IOException("Failed to save preferences to SharedPreferences");
        }

        editor = null;
    }

    private SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = preferences.edit();
        }

        return editor;
    }
}
