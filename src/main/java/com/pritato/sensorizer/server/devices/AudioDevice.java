/*
 * Contract for setting numeric audio parameters and loading sound-bank samples, each load
 * returning an int.
 */
package com.pritato.sensorizer.server.devices;

import com.pritato.sensorizer.server.AudioSoundBankSample;

public interface AudioDevice {
    void setParameter(int parameter, double value);

    int loadSample(AudioSoundBankSample bankSample);
}
