package com.pritato.sensorizer.server.filters;

import com.google.gson.annotations.Expose;

/**
 * A drum pad's hit detector: a value at or over sensitivityThreshold is one hit and passes; after
 * that nothing passes (NEGATIVE_INFINITY) until the value falls under retriggerThreshold, the
 * NEGATIVE_INFINITY of a nullable cutoff included.
 */
public class OneHitDetector implements OutputFilter {

    @Expose
    private double sensitivityThreshold = 0.2;
    @Expose
    private double retriggerThreshold = 0;

    private boolean armed = true;
    private double outputValue = Double.NEGATIVE_INFINITY;

    public double getSensitivityThreshold() {
        return sensitivityThreshold;
    }

    public void setSensitivityThreshold(double sensitivityThreshold) {
        this.sensitivityThreshold = sensitivityThreshold;
    }

    public double getRetriggerThreshold() {
        return retriggerThreshold;
    }

    public void setRetriggerThreshold(double retriggerThreshold) {
        this.retriggerThreshold = retriggerThreshold;
    }

    @Override
    public void init() {
        armed = true;
    }

    @Override
    public void process(double value) {
        outputValue = Double.NEGATIVE_INFINITY;
        if (armed) {
            if (value >= sensitivityThreshold) {
                outputValue = value;
                armed = false;
            }
        } else if (value < retriggerThreshold) {
            armed = true;
        }
    }

    @Override
    public double getOutputValue() {
        return outputValue;
    }
}
