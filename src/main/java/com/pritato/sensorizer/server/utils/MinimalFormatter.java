/*
 * Formats each log record as a timestamp, level name and message on one line, followed by the full
 * stack trace of any attached throwable.
 */
package com.pritato.sensorizer.server.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: time, level and message, then the stack trace of a cause if there is one.
 */
public class MinimalFormatter extends Formatter {

    /**
     * Locale.US keeps digits and separators the same whatever the device locale.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    @Override
    public String format(LogRecord record) {
        StringBuilder builder = new StringBuilder();
        // formatMessage fills any {0}-style parameters of the record, using its resource bundle if
        // it has one.
        builder.append(dateFormat.format(new Date(record.getMillis())))
                .append(' ').append(record.getLevel().getName())
                .append(' ').append(formatMessage(record))
                .append('\n');

        if (record.getThrown() != null) {
            StringWriter trace = new StringWriter();
            record.getThrown().printStackTrace(new PrintWriter(trace));
            builder.append(trace);
        }
        return builder.toString();
    }
}
