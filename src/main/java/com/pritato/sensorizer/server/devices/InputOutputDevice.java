/*
 * Joins input, serial output, sysex message subscription and disconnection reporting into a single
 * device contract.
 */
package com.pritato.sensorizer.server.devices;

import com.pritato.sensorizer.server.InputDevice;
import com.pritato.sensorizer.server.SerialOutputDevice;
import com.pritato.sensorizer.server.SysexMessageListener;

public interface InputOutputDevice extends InputDevice, SerialOutputDevice,
        SysexMessageListener.SysexMessageListenable, DisconnectableDevice {

}
