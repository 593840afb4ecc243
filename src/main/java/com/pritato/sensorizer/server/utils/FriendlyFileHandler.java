package com.pritato.sensorizer.server.utils;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;

/**
 * A rotating log file handler in a folder that can say which file it is writing, so the log can
 * be attached to an email. The newest file is always log.0.txt.
 */
public class FriendlyFileHandler extends FileHandler {

    private final File file;

    public FriendlyFileHandler(String dir, int limit, int count) throws IOException {
        super(new File(dir, "log.%g.txt").getPath(), limit, count, true);
        file = new File(dir, "log.0.txt");
    }

    public File getFile() {
        return file;
    }
}
