/*
 * Holds OSC messages through enqueue until flush sends them.
 */
package com.pritato.sensorizer.devices.osc;

import com.relivethefuture.osc.transport.OscClient;

public interface IOSCMessageQueue {

    public void enqueue(OscMessage message);
    
    public void flush(OscClient oscClient);
}
