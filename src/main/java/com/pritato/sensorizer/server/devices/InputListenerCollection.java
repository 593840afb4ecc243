/*
 * Registers input listeners and fans channel/value readings out to them; clearListeners removes
 * all of them.
 */
package com.pritato.sensorizer.server.devices;

import com.pritato.sensorizer.server.InputDevice;

public interface InputListenerCollection {

    void addListener(InputDevice.InputListener listener);

    void dispatchInput(int channel, float value);

    void clearListeners();
}
