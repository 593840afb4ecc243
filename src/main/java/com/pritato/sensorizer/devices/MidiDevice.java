package com.pritato.sensorizer.devices;

import com.pritato.sensorizer.server.OutputDevice;

/**
 * Output device that also takes MIDI note, CC and pitch-bend messages.
 */
public interface MidiDevice extends OutputDevice {

    /**
     * Sends a MIDI note on or off message.
     */
    void sendNote(boolean noteOn, int channel, int note, int velocity);

    /**
     * Sends a MIDI CC message.
     */
    void sendControlChange(int channel, int controller, int value);
    
    /**
     * Pitch bend is a 14-bit value split into two 7-bit bytes, e.g. centre 8192 is lsb 0, msb 64.
     */
    void sendPitchBend(int channel, int bendLsb, int bendMsb);
}
