/*
 * Holds an error message as a UI event that is shown for a while and described by the ERROR event
 * type's name.
 */
package com.quaterel.sensorizer.android;

import com.pritato.sensorizer.eventbus.UIEvent;

/**
 * An error to show the user for a while.
 */
public class ErrorEvent implements UIEvent {

    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Priority getPriority() {
        return Priority.TEMPORARY_LONG;
    }

    @Override
    public String getDescription() {
        // Every instance gives this same description, so only the message tells two errors apart.
        return EventType.ERROR.name();
    }
}
