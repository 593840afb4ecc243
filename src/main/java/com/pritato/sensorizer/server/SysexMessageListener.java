package com.pritato.sensorizer.server;

/**
 * A listener to firmata/arduino SysEx messages.
 *
 */

public interface SysexMessageListener {

    /**
     * Return consume === true if you want to prevent other listeners from receiving this event.
     *
     * @param message The message
     * @param size The size of the message
     * @return consume
     */
    public boolean onSysexMessage(int[] message, int size);

    /**
     * Implemented by sources of SysEx messages. SensorizerHost.disconnect passes null here to drop
     * its listener.
     */
    public interface SysexMessageListenable {
        public void addSysexListener(SysexMessageListener listener);
    }
}
