/*
 * Keeps queued messages in order and sends each as its own packet on flush, then empties the list.
 */
package com.pritato.sensorizer.devices.osc;

import com.pritato.sensorizer.devices.Debug;
import com.relivethefuture.osc.transport.OscClient;

import java.util.ArrayList;

public class OscUnbundledQueue implements IOSCMessageQueue {
    private ArrayList<OscMessage> messages = new ArrayList<OscMessage>(2);

    @Override
    public void enqueue(OscMessage message) {
        messages.add(message);
    }

    @Override
    public void flush(OscClient oscClient) {
        for (OscMessage message : messages) {
            try {
                // An interrupted send is logged, and the remaining messages are still sent.
                oscClient.sendPacket(message);
            } catch (InterruptedException e) {
                Debug.errorWithCause("Failed to send OSC message", e);
            }
        }

        messages.clear();
    }
}
