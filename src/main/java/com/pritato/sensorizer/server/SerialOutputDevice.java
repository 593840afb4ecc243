package com.pritato.sensorizer.server;

/**
 * Describes a device that can send data over a serial connection.
 */

public interface SerialOutputDevice {

    /**
     * Implementations send the whole message array over the serial link.
     */
    public void write(byte[] message);
}
