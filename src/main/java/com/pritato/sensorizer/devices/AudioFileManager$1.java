package com.pritato.sensorizer.devices;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Loads a sample file through the file manager.
 */
class AudioFileManager$1 implements Callable {
    AudioFileManager audioFileManager;
    private String fileName;

    AudioFileManager$1(AudioFileManager audioFileManager, String fileName) {
        this.audioFileManager = audioFileManager;
        this.fileName = fileName;
    }

    @Override
    public Object call() {
        return this.getSampleFile();
    }

    public File getSampleFile() {
        return audioFileManager.fileManager.getFile(("samples/" + fileName));
    }
}
