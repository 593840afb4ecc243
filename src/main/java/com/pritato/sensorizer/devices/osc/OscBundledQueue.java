/*
 * Gathers queued messages into one OSC bundle and sends them together as a single packet
 * timestamped to run immediately.
 */
package com.pritato.sensorizer.devices.osc;

import com.pritato.sensorizer.devices.Debug;
import com.relivethefuture.osc.data.OscBundle;
import com.relivethefuture.osc.transport.OscClient;

public class OscBundledQueue implements IOSCMessageQueue {

    private OscBundle bundle = new OscBundle();

    @Override
    public void enqueue(OscMessage message) {
        bundle.addPacket(message);
    }

    @Override
    public void flush(OscClient oscClient) {
        // With no client, the bundle is kept and later messages keep adding to it.
        if (oscClient != null) {
            bundle.setTimestamp(OscBundle.IMMEDIATELY);
            try {
                oscClient.sendPacket(bundle);
            }
            catch (InterruptedException e) {
                Debug.errorWithCause("Failed to send OSC messages", e);
            }
            // A fresh bundle follows every send attempt, so messages from an interrupted send are
            // dropped.
            bundle = new OscBundle();
        }
    }
}
