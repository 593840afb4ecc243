/*
 * Presses and releases keys identified by integer key codes.
 */
package com.pritato.sensorizer.server.devices;

public interface KeyboardDevice {

    public void pressKey(int keycode);
    public void releaseKey(int keycode);

}
