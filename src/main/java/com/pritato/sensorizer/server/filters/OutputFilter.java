package com.pritato.sensorizer.server.filters;

/**
 * A step in an output's filter chain: process takes a value, getOutputValue gives the result.
 * Presets store each filter with a "type" member naming its class.
 */
public interface OutputFilter {

    void init();

    void process(double value);

    double getOutputValue();
}
