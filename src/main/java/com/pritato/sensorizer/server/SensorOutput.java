package com.pritato.sensorizer.server;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.server.filters.OutputFilter;
import com.pritato.sensorizer.server.mappings.OutputMapping;

import java.util.ArrayList;

/**
 * Process a double value from an InputDevice, such as remapping it to another range, and apply
 * filters, etc. Then send it to one or more OutputMapping targets. Note this is also a SaveablePreset, any
 * fields marked @Expose are saved and loaded from storage.
 */
public class SensorOutput extends SaveablePreset {

    /** Last input value, after inversion. */
    private double inputValue;

    @Expose
    public RangePreset inRange = new RangePreset();
    @Expose
    public RangePreset outRange = new RangePreset();
    @Expose
    public RangePreset cutoffRange = new RangePreset();

    @Expose
    public float multiplyVal = 1;
    @Expose
    public float addVal = 0;

    @Expose
    public boolean isInvert = false;

    @Expose
    public float lowPassFilterConstant = 0;
    @Expose
    public float highPassFilterConstant = 0;

    @Expose
    private String cutoffType = "No Cutoff";
    /**
     * Not exposed. init() rebuilds it from cutoffType after loading.
     */
    private int cutoffMode = 0;

    /** Values to send the output to (i.e. a MIDI channel, an OSC device/url, etc). */
    @Expose
    public OutputMapping[] outputMappings = new OutputMapping[0];

    private ArrayList<OutputMapping> outputListeners = new ArrayList<OutputMapping>(1);

    /**
     * Last processed output value, which may or may not have been sent already.
     */
    private double outputValue = 0;

    @Expose
    public OutputFilter[] outputFilters = new OutputFilter[0];

    private boolean expandInRange = false;

    /**
     * Values with a lower index than this are skipped.
     */
    private int minIndex = 0;

    public SensorOutput() {
        super();
    }

    public void init() {
        if (outputMappings == null) {
            outputMappings = new OutputMapping[0];
        }

        for (OutputMapping outputMapping : outputMappings) {
            outputMapping.init();
        }

        for (OutputFilter filter : outputFilters) {
            if (filter != null) {
                filter.init();
            }
        }

        // restore the cutoffMode based on the type
        setCutoffType(cutoffType);
    }

    /**
     * Customize how to handle values that are outside the cutoff range.
     * 
     * @param newType - The "Hard Cutoff", "Clip", etc associated with this type.
     */
    public void setCutoffType(String newType) {
        cutoffType = newType;

        if ("Hard Cutoff".equals(cutoffType)) {
            cutoffMode = 1;
        } else if ("Clip".equals(cutoffType)) {
            cutoffMode = 2;
        } else if ("Nullable".equals(cutoffType)) {
            cutoffMode = 3;
        } else if ("Nullable Low".equals(cutoffType)) {
            cutoffMode = 4;
        } else {
            // Any other string, null included, falls back to "No Cutoff" and mode 0.
            cutoffType = "No Cutoff";
            cutoffMode = 0;
        }
    }

    /**
     * Remaps a value from one range to another.
     * 
     * @param originalValue value in the current range, i.e. between 100-127.
     * @param origFrom the current minimum value, i.e. 100.
     * @param origTo the current maximum value, i.e. 127.
     * @param newFrom the new minimum, i.e. 0.
     * @param newTo the new maximum, i.e. 1.
     * @return the new value for the new range, i.e. between 0, 1.
     */
    public static final double remap(double originalValue, double origFrom, double origTo,
            double newFrom, double newTo) {
        return remap(originalValue, origFrom, origTo, newFrom, newTo, false);
    }

    /**
     * Remap a value, optionally clamping it to the new range. For instance, 20 remapped from
     * range 10-100 to range 0-1 is about 0.11. If clamping, the result stops at the min/max of the
     * new range.
     * 
     * @param originalValue
     * @param origFrom
     * @param origTo
     * @param newFrom
     * @param newTo
     * @param clamp whether to clamp the result to the new range.
     * @return the remapped value
     */
    public static final double remap(double originalValue, double origFrom, double origTo,
            double newFrom, double newTo, boolean clamp) {
        // Linear map. For 110 from 100-127 to 0-1, the scale is 27 and (110-100)/27 ≈ 0.37. If
        // origFrom equals origTo, the division gives infinity or NaN instead of throwing. If
        // newFrom equals newTo, a finite input with a nonzero old range maps to newFrom.
        double rangeOld = (origTo - origFrom);
        double rangeNew = (newTo - newFrom);

        double rangeScale = rangeOld / rangeNew;
        double newValue = ((originalValue - origFrom) / rangeScale) + newFrom;

        // Clamping expects newFrom to be no greater than newTo.
        if (clamp) {
            if (newValue < newFrom) {
                newValue = newFrom;
            } else if (newValue > newTo) {
                newValue = newTo;
            }
        }

        return newValue;
    }

    /**
     * Process a sensor value.
     * 
     * @param input - sensor value
     */
    public void process(double input) {
        setValue(input, 0);
    }

    /**
     * Set up to receive a sensor value.
     * 
     * @param value - sensor value
     * @param index - the index of the value in the sampled data set
     */
    public void setValue(double value, int index) {
        // With minIndex 0, and process() always passing index 0, every value passes this check.
        if (index >= minIndex) {

            // Widens inRange to include every value seen, taken before inversion, so later values
            // are remapped against the grown range.
            if (expandInRange) {
                if (value > inRange.high) {
                    inRange.high = (float) value;
                }
                if (value < inRange.low) {
                    inRange.low = (float) value;
                }
            }

            // Inversion expects input in 0 to 1, so 0.2 becomes 0.8.
            if (isInvert) {
                value = 1.0 - value;
            }

            inputValue = value;

            // cutoff mode:
            // 0 = no cutoff (default)
            // 1 = hard cutoff
            // 2 = clip
            // 3 = nullable
            // 4 = nullable low

            // keep the previous result if there is no input range
            double previousResult = outputValue;
            double result = previousResult;

            // Without an inRange, the previous output is kept unchanged.
            if (inRange != null) {

                result = remap(value, inRange.low, inRange.high, outRange.low, outRange.high);

                // Cutoffs compare the remapped result, so cutoffRange is in output units. Mode 1
                // pins the value to 1 or 0, not to the cutoff bounds. Modes 3 and 4 mark it
                // NEGATIVE_INFINITY, and mode 2 clips it to the bounds.
                if (cutoffMode == 1) {
                    if (result > cutoffRange.high) {
                        result = 1;
                    }
                    // hard cutoff
                    else if (result < cutoffRange.low) {
                        result = 0;
                    }
                } else if (cutoffMode == 3) {
                    if (result > cutoffRange.high) {
                        result = Double.NEGATIVE_INFINITY;
                    }
                    // nullable cutoff
                    else if (result < cutoffRange.low) {
                        result = Double.NEGATIVE_INFINITY;
                    }
                } else if (cutoffMode == 4) {
                    // nullable low cutoff only
                    if (result < cutoffRange.low) {
                        result = Double.NEGATIVE_INFINITY;
                    }
                } else if (cutoffMode == 2) {
                    // clipping cutoff
                    if (result > cutoffRange.high) {
                        result = cutoffRange.high;
                    } else if (result < cutoffRange.low) {
                        result = cutoffRange.low;
                    }
                }

                // apply the chain of filters
                synchronized (outputFilters) {
                    // Each filter takes the previous filter's output, and null slots are skipped.
                    // NEGATIVE_INFINITY markers also pass through the filters.
                    for (OutputFilter filter : outputFilters) {
                        if (filter != null) {
                            filter.process(result);
                            result = filter.getOutputValue();
                        }
                    }
                }

                // Scaling is skipped for the marker so it stays NEGATIVE_INFINITY. For example,
                // 0.5 with multiplyVal 2 and addVal 0.1 gives 1.1.
                if (result != Double.NEGATIVE_INFINITY) {
                    // apply any final multiplies/adds mapping to the output device
                    result = result * multiplyVal + addVal;
                }
            }
            
            // The value is only stored here; nothing is sent until send().
            outputValue = result;

        }
    }

    /**
     * Get the last processed sensor value.
     * 
     * @return the last processed sensor value, or 0 if none have been set yet.
     */
    public double getOutputValue() {
        return outputValue;
    }

    /**
     * Send the processed value to all mapped OutputDevices (both OutputMapping map routes and
     * addOutputListeners targets).
     */
    public void send() {

        // Only mode 3 forwards the NEGATIVE_INFINITY marker. In every other mode, mode 4 included,
        // nothing is sent for it.
        double[] values = { getOutputValue() };

        // ignore null values, except in nullable mode
        if (values[0] == Double.NEGATIVE_INFINITY && cutoffMode != 3) {
            return;
        }

        // Exposed mappings are sent first, then listeners added through addOutputListener, all
        // with the same one-element array.
        synchronized (outputMappings) {
            for (OutputMapping outputMapping : outputMappings) {
                outputMapping.send(values);
            }
        }

        synchronized (outputListeners) {
            for (OutputMapping outputMapping : outputListeners) {
                outputMapping.send(values);
            }
        }

    }

    public void addOutputListener(OutputMapping outputListener) {
        outputListeners.add(outputListener);
    }
}
