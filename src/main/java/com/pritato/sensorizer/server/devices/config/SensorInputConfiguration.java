/*
 * Holds one sensor input's settings as public @Expose fields: the input index, float input, cutoff
 * and sensitivity values, and an integer retrigger threshold.
 */
package com.pritato.sensorizer.server.devices.config;

import com.google.gson.annotations.Expose;

public class SensorInputConfiguration
{
    // sensor input index
    @Expose
    public int deviceInputIdx;
    @Expose
    public float input;
    @Expose
    public float cutoff;
    @Expose
    public float sensitivity;
    @Expose
    public int retriggerThreshold;
}
