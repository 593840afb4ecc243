package com.pritato.sensorizer.server.mappings;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.devices.SystemDevice;

/**
 * Runs a system action of the platform, named by its task class, e.g. "IntentTask" with the
 * intent action as command.
 */
public class SystemActionMapping implements OutputMapping {

    @Expose
    public String actionName;
    @Expose
    public String command;
    @Expose
    public String[] arguments = new String[0];

    private SystemDevice device;

    public String getActionName() {
        return actionName;
    }

    @Override
    public void init() {
        device = SensorizerServer.getDeviceFactory().getSystemDevice(actionName);
        device.setCommand(command);
        device.setArguments(arguments);
        device.init();
    }

    @Override
    public void send(double[] values) {
        device.send(values);
    }
}
