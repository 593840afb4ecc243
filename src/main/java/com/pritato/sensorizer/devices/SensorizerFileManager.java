/*
 * Locates, saves and lists the program's files by relative path, and returns the preset and sample
 * listings as JSON text.
 */
package com.pritato.sensorizer.devices;

import java.io.File;
import java.io.IOException;

public interface SensorizerFileManager {

    File getFile(String fileRelPath);

    File getDataFile(String fileRelPath);

    File getDefaultPresetFile();

    void saveFile(String dirRelPath, String fileName, String fileContent) throws IOException;

    String getPresetsPath();

    String getPresetsJson();

    String getSamplesJson();

}
