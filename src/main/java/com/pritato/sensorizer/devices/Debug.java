/*
 * Logs through one shared java.util.logging Logger. Every helper funnels into logAtLevel, which
 * drops messages above the static logLevel threshold and maps the numeric level to SEVERE, FINE or
 * INFO. openLogFile can attach a file handler to that logger, and closeLogFile detaches it. Tagged
 * helpers prefix the message with "[tag] " before logging.
 */
package com.pritato.sensorizer.devices;

import com.pritato.sensorizer.server.utils.FriendlyFileHandler;
import com.pritato.sensorizer.server.utils.MinimalFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static logging helpers around java.util.logging.
 */
public class Debug {
	
    static private boolean initialized = false;
    static public int logLevel = 0;
    static public Logger logger = Logger.getLogger(Debug.class.getCanonicalName());
    static private FriendlyFileHandler logFileHandler = null;
    
    
    /** Starts logging to files in the given directory, replacing any previously opened log file. */
    public static void openLogFile(String path) {
        try {

            // The directory must exist before the handler tries to create files in it.
            new File(path).mkdirs();
            // The new handler is not attached yet, so this message reaches only the handlers
            // already on the logger.
            Debug.log(0, "Logging all errors in " + path);
            
            // Removing the previous handler first keeps messages from being written to two log
            // files.
            closeLogFile();

            logFileHandler = new FriendlyFileHandler(path, 327680, 5);
            logFileHandler.setFormatter(new MinimalFormatter());
            logger.addHandler(logFileHandler);
        }
        catch(FileNotFoundException e) {
            Debug.errorWithCause("Could not create log file at " + path, e);
        }
        catch(SecurityException e) {
            Debug.errorWithCause("Could not create log file at " + path, e);
        }
        catch(IOException e) {
            Debug.errorWithCause("Could not create log file at " + path, e);
        }
    }
    
    public static void closeLogFile() {
        if (logFileHandler != null) {
            logger.removeHandler(logFileHandler);
            logFileHandler.close();
        }
    }
    
    public static File getLogFile() {
        if (logFileHandler != null) {
            return logFileHandler.getFile();
        }
        else {
            return null;
        }
    }
    
    /**
     * Logs a message at the given level. Only levels up to logLevel are logged.
     * @param level -2 for errors, 3 for verbose; any other level logs as info
     * @param message
     */
    public final static void log(int level, String message) {
        logAtLevel(level, message, null);
    }
    
    public final static void logAtLevel(int level, String message, Throwable e) {
    	
        // This comparison reads the static threshold, because the local logLevel below is not
        // declared yet. With the default threshold of 0, error (-2) and log(0, ...) are written,
        // but logInfo (2), verbose (3) and the OSC message log (1) are dropped until logLevel is
        // raised.
        if (level <= logLevel) {
            Level logLevel;
            
            // Inside this block, logLevel means the local java.util.logging Level, not the static
            // int threshold.
            if (level == -2) {
                logLevel = Level.SEVERE;
            }
            else if (level == 3) {
                logLevel = Level.FINE;
            }
            else {
                logLevel = Level.INFO;
            }
            
            if (e == null) {
                logger.log(logLevel, message);
            }
            else {
                logger.log(logLevel, message, e);
            }
        }
    }
    
    public static void error(String message) {
        errorWithCause(message, null);
    }
    
    public static void errorWithCause(String message, Throwable e) {
        logAtLevel(-2, message, e);
    }
    
    public static void logInfo(String message) {
        log(2, message);
    }
    
    public static void logTaggedError(String tag, String message) {
        logTaggedErrorWithCause(tag, message, null);
    }
    
    public static void logTaggedErrorWithCause(String tag, String message, Throwable e) {
        errorWithCause("[" + tag + "] " + message, e);
    }
    
    public static void logTaggedInfo(String tag, String message) {
        logInfo("[" + tag + "] " + message);
    }

    public static void verbose(String message) {
        log(3, message);
    }
}
