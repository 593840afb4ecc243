/*
 * Placeholder keyboard for Android: pressing or releasing any key only logs, at level -2, that the
 * keyboard is not implemented.
 */
package com.quaterel.sensorizer.android.devices;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.devices.KeyboardDevice;

public class AndroidKeyboardDevice implements KeyboardDevice {

    @Override
    public void pressKey(int code) {
        Debug.log(-2, "Keyboard device not implemented.");
    }

    @Override
    public void releaseKey(int code) {
        Debug.log(-2, "Keyboard device not implemented.");
    }

}
