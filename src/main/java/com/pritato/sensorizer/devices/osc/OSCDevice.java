/*
 * Sends OSC messages to one host and port. queueMessage adds each message to a queue and marks the
 * device pending. send then flushes everything queued since the last flush, and does nothing if no
 * message was queued. bundled is false at construction, so connect installs the unbundled queue,
 * which sends each message on its own.
 */
package com.pritato.sensorizer.devices.osc;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.OutputDevice;
import com.relivethefuture.osc.transport.OscClient;

import java.net.InetSocketAddress;

public class OSCDevice implements OutputDevice {

    private OscClient oscClient;
    private boolean bundled = false;
    private IOSCMessageQueue messageQueue;
    boolean pending = false;

    public OSCDevice(String host, int port) {

        final int localPort = 12000;

        connect(localPort, host, port);
    }

    private void connect(int localPort, String host, int port) {
        // The client is created and connected only once. A later call would keep the existing
        // connection but replace the queue.
        if (oscClient == null) {
            oscClient = new OscClient(true);

            InetSocketAddress address = new InetSocketAddress(host, port);
            oscClient.connect(address);
        }

        if (bundled) {
            messageQueue = new OscBundledQueue();
        }
        else {
            messageQueue = new OscUnbundledQueue();
        }
    }

    @Override
    public void send() {
        if (pending) {
            messageQueue.flush(oscClient);
            pending = false;
        }
    }

    public void queueMessage(OscMessage message) {
        messageQueue.enqueue(message);

        // This logs at level 1, so it appears only when Debug.logLevel is at least 1.
        Debug.log(1, "OSC message: " + message.toString());

        pending = true;
    }
}
