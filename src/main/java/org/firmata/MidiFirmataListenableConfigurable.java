package org.firmata;

import com.pritato.sensorizer.server.InputDevice;
import com.pritato.sensorizer.server.devices.InputListenerCollection;
import com.pritato.sensorizer.server.devices.InputListenerCollectionImpl;

/**
 * Reads MIDI note messages from the byte stream and hands them to input listeners: note on or off
 * with key k and velocity v becomes onInput(k, v / 127), so a tap is 1 and its release 0.
 */
public class MidiFirmataListenableConfigurable extends Firmata {

    private static final int NOTE_OFF = 0x80;
    private static final int NOTE_ON = 0x90;

    private final InputListenerCollection listeners = new InputListenerCollectionImpl();

    public MidiFirmataListenableConfigurable(Writer writer) {
        super(writer);
    }

    public void addInputListener(InputDevice.InputListener listener) {
        listeners.addListener(listener);
    }

    public void clearInputListeners() {
        listeners.clearListeners();
    }

    @Override
    protected void handleMessage(int status, int data1, int data2) {
        int command = status & 0xF0;
        if (command == NOTE_ON || command == NOTE_OFF) {
            listeners.dispatchInput(data1, data2 / 127f);
        }
    }
}
