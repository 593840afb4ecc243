package com.pritato.sensorizer.devices.osc;

/**
 * An OSC message with typed helpers for adding arguments.
 *
 */
public class OscMessage extends com.relivethefuture.osc.data.OscMessage {

    public OscMessage(String address) {
        super(address);

    }

    public void addInt(Integer value) {
        addArgument(value);
    }

    public void addFloat(Float value) {
        addArgument(value);
    }

    public void addString(String value) {
        addArgument(value);
    }
}
