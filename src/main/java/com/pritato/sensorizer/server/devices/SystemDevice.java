/*
 * An output mapping configured with a command string and its arguments.
 */
package com.pritato.sensorizer.server.devices;

import com.pritato.sensorizer.server.mappings.OutputMapping;

public interface SystemDevice extends OutputMapping {

    public void setCommand(String s);

    public void setArguments(String[] args);
}
