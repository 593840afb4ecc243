/*
 * Wraps an InputDevice held in a package-visible field and passes dispose on to it, while adding
 * listeners and starting both throw UnsupportedOperationException.
 */
package com.pritato.sensorizer.recording;

import com.pritato.sensorizer.server.InputDevice;

/**
 * Record an InputDevice.
 */
public class SignalRecorder implements InputDevice {

    InputDevice inputDevice;

    @Override
    public void dispose() {
        inputDevice.dispose();
    }

    @Override
    public void addInputListener(InputDevice.InputListener inputListener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void start() {
        throw new UnsupportedOperationException();
    }

}
