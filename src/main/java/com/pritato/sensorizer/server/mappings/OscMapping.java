package com.pritato.sensorizer.server.mappings;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.devices.osc.OSCDevice;
import com.pritato.sensorizer.devices.osc.OscMessage;
import com.pritato.sensorizer.server.OutputDeviceFactory;
import com.pritato.sensorizer.server.variables.Variables;

/**
 * Sends each value as an OSC message, e.g. "/drums/kick ${0}" with the value in place of ${0}.
 * Messages are queued on the OSC device for the address and port, and OutputDeviceFactory.sendAll
 * sends them.
 */
public class OscMapping implements OutputMapping {

    public enum CAST_TYPE {
        INT, FLOAT, STRING
    }

    @Expose
    public String message;
    @Expose
    public CAST_TYPE castType = CAST_TYPE.FLOAT;
    @Expose
    public String oscAddress = "127.0.0.1";
    @Expose
    public int oscPort = 8000;

    private OSCDevice device;

    @Override
    public void init() {
        try {
            device = OutputDeviceFactory.getOrCreateOscDevice(oscAddress + ":" + oscPort, oscAddress, oscPort);
        } catch (OutputDeviceFactory.DeviceExistsException e) {
            Debug.errorWithCause("Failed to create OSC device", e);
        }
    }

    @Override
    public void send(double[] values) {
        OscMessage msg = Variables.formatOscMessage(message, values, castType);
        if (msg != null && device != null) {
            device.queueMessage(msg);
        }
    }
}
