/*
 * Implements MidiDevice by writing each note, control change and pitch bend to the verbose log,
 * with the values in argument order; nothing leaves the device.
 */
package com.quaterel.sensorizer.android.devices;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.devices.MidiDevice;

/**
 * Android has no MIDI output here: messages are only logged.
 */
public class ShimMidiDevice implements MidiDevice {

    @Override
    public void sendNote(boolean noteOn, int channel, int note, int velocity) {
        // For example, noteOn true, channel 1, note 60 and velocity 100 logs "MIDI note on 1 60
        // 100".
        Debug.verbose("MIDI note " + (noteOn ? "on " : "off ") + channel + " " + note + " " + velocity);
    }

    @Override
    public void sendControlChange(int channel, int controller, int value) {
        Debug.verbose("MIDI CC " + channel + " " + controller + " " + value);
    }

    @Override
    public void sendPitchBend(int channel, int bendLsb, int bendMsb) {
        Debug.verbose("MIDI pitch bend " + channel + " " + bendLsb + " " + bendMsb);
    }

    /**
     * Left empty, since the other methods only log and leave nothing to send.
     */
    @Override
    public void send() {
    }
}
