/*
 * Keeps a list of connection listeners and passes each connect or disconnect event to every one of
 * them, in the order they were added.
 */
package com.pritato.sensorizer.server;

import java.util.ArrayList;

/**
 * Helper class for broadcasting InputDevice connected/disconnected state changes.
 */
public class DeviceConnectionListenerDelegate {
    private ArrayList<SensorizerServer.DeviceConnectionListener> listeners = new ArrayList<SensorizerServer.DeviceConnectionListener>(
            3);

    public DeviceConnectionListenerDelegate() {
        super();
    }

    public void addListener(SensorizerServer.DeviceConnectionListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice per event.
        listeners.add(listener);
    }

    public void notifyConnected(InputDevice inputDevice) {
        for (SensorizerServer.DeviceConnectionListener listener : listeners) {
            listener.onConnect(inputDevice);
        }
    }

    /**
     * Unlike a connect event, a disconnect event carries no device.
     */
    public void notifyDisconnected() {
        for (SensorizerServer.DeviceConnectionListener listener : listeners) {
            listener.onDisconnect();
        }
    }

}
