/*
 * Collects values sent to it into a one-slot buffer and smooths each new value against the stored
 * one. A reader takes the latest value with consume, which also clears the buffer. Both paths lock
 * the same object, so sending and consuming can run on different threads.
 */
package com.pritato.sensorizer.server;

import com.pritato.sensorizer.server.mappings.OutputMapping;

public class SensorOutputListener implements OutputMapping {

    private final Object lock = new Object[0];
    /**
     * Negative infinity marks an empty slot, and because the buffer has only one slot, only the
     * first value in each sent array is kept.
     */
    private double[] values = { Double.NEGATIVE_INFINITY };

    /**
     * The constructor stores these, but no method here reads them.
     */
    public final int channelStart, channelEnd;

    public SensorOutputListener(int channelStart, int channelEnd) {
        super();
        this.channelStart = channelStart;
        this.channelEnd = channelEnd;
    }

    /**
     * Get the most recent value and reset the stored values.
     */
    public double consume() {
        synchronized (lock) {
            double value = values[0];
            for (int i = 0; i < values.length; i++) {
                values[i] = Double.NEGATIVE_INFINITY;
            }
            return value;
        }
    }

    @Override
    public void send(double[] values) {
        synchronized (lock) {
            // Only as many channels as the buffer holds are kept.
            for (int i = 0; i < Math.min(values.length, this.values.length); i++) {
                double value = this.values[i];
                if (value == Double.NEGATIVE_INFINITY) {
                    // An empty slot takes the incoming value unchanged, even when that value is
                    // itself negative infinity.
                    this.values[i] = values[i];
                } else {
                    // low pass filter
                    if (values[i] != Double.NEGATIVE_INFINITY) {
                        double lowPassFilterConstant = .7;
                        // Each new value moves the stored value 70% of the way toward it: a stored
                        // 0 and a new 10 give 7.
                        this.values[i] = value + (lowPassFilterConstant * (values[i] - value));
                    }
                }
            }
        }
    }

    @Override
    public void init() {
    }

}
