package com.pritato.sensorizer.server.mappings;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.server.AudioSoundBankSample;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.devices.AudioDevice;

/**
 * Plays a sound sample, from the assets or from a sound bank, at the volume of each value.
 */
public class AudioSampleMapping implements OutputMapping {

    @Expose
    public String fileName;
    @Expose
    public String bankName;

    private AudioDevice audioDevice;
    private int sampleId;

    @Override
    public void init() {
        audioDevice = SensorizerServer.getDeviceFactory().getAudioDevice();
        sampleId = audioDevice.loadSample(new AudioSoundBankSample(fileName, bankName));
    }

    @Override
    public void send(double[] values) {
        for (double value : values) {
            audioDevice.setParameter(sampleId, value);
        }
    }
}
