/*
 * Holds one sensor's name and its sample values as Gson-exposed fields, with room preallocated for
 * 30000 samples.
 */
package com.pritato.sensorizer.recording;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Record sample values from a sensor.
 */
public class SensorInputRecording {

    @Expose
    public String name;

    @Expose
    public ArrayList<Float> in = new ArrayList<Float>(30000);

    SensorInputRecording() {
    }
}
