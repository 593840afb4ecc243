/*
 * An input listener collection that also declares a text error callback.
 */
package com.pritato.sensorizer.server.devices;

public interface DeviceInputParser extends InputListenerCollection {

    public interface OnErrorListener {
        public void onError(String error);
    }
}
