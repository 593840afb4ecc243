/*
 * A device that reports its disconnection, with a text reason, to a listener.
 */
package com.pritato.sensorizer.server.devices;

public interface DisconnectableDevice {

    void setOnDisconnectedListener(OnDisconnectedListener listener);

    public interface OnDisconnectedListener {
        public void onDisconnected(String reason);
    }
}
