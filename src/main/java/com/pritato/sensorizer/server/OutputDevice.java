package com.pritato.sensorizer.server;

/**
 * Something to output sensor values to, such as a MIDI or OSC device.
 */
public interface OutputDevice {

    /**
     * Flushes buffered events; OutputDeviceFactory.sendAll calls this on every registered device.
     */
    public void send();
}
