package com.pritato.sensorizer.eventbus;

/**
 * A UI message; its priority decides how long to display it.
 */
public interface UIEvent {

	String getMessage();
	
	Priority getPriority();
	
	String getDescription();
	
    enum Priority {
        /** This message should always be displayed */
        PERMANENT,
        /** Display this only briefly */
        TEMPORARY_SHORT,
        /** Display this a bit longer */
        TEMPORARY_LONG,
        /** The user does not need to see this */
        HIDDEN
    }

    enum EventType {
        ERROR, WARNING, STATUS
    }
}
