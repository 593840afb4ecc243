/*
 * Keeps input listeners in an ArrayList guarded by a private lock, so adding, clearing and
 * dispatching never overlap, and dispatch calls every listener in the order it was added.
 */
package com.pritato.sensorizer.server.devices;

import com.pritato.sensorizer.server.InputDevice;

import java.util.ArrayList;

public class InputListenerCollectionImpl implements InputListenerCollection {

    private final Object lock = new Object[0];
    private ArrayList<InputDevice.InputListener> listeners = new ArrayList<>(3);

    @Override
    public void addListener(InputDevice.InputListener listener) {
        synchronized (lock) {
            listeners.add(listener);
        }
    }

    @Override
    public void clearListeners() {
        synchronized(lock) {
            listeners.clear();
        }
    }

    @Override
    public void dispatchInput(int channel, float value) {
        // Listeners run on the dispatching thread while the lock is held, so other threads that
        // add or clear wait until every listener has returned.
        synchronized(lock) {
            for (InputDevice.InputListener listener : listeners) {
                listener.onInput(channel, value);
            }
        }
    }
}
