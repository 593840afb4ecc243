/*
 * Key-value string store; putString returns the store so calls chain, and commit can fail with
 * IOException.
 */
package com.pritato.sensorizer.server.devices;

import java.io.IOException;

public interface PreferencesStorageDevice {

    PreferencesStorageDevice putString(String key, String value);

    void commit() throws IOException;

    String getString(String key);
}
