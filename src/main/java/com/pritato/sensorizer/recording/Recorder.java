package com.pritato.sensorizer.recording;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Serializable class used to save a set of SensorInputRecordings.
 */
public class Recorder {

    @Expose
    private ArrayList<SensorInputRecording> sensorInputs;
}
