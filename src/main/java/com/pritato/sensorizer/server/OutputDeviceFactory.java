package com.pritato.sensorizer.server;

import com.pritato.sensorizer.devices.MidiDevice;
import com.pritato.sensorizer.devices.osc.OSCDevice;

import java.util.Hashtable;

public class OutputDeviceFactory {

    /**
     * One static map is shared by all callers. OSC and MIDI devices share one key space, so a key
     * names at most one device of either type.
     */
    private static Hashtable<String, OutputDevice> devices = new Hashtable<String, OutputDevice>();

    public static class DeviceExistsException extends Exception {

        DeviceExistsException(String string) {
            super(string);
        }

    }

    /**
     * Get/create an OSCDevice sending to the local host on port 8000.
     * 
     * @param key
     * @throws DeviceExistsException if a device of another type exists under the key
     */
    public static final OSCDevice getOscDevice(String key) throws DeviceExistsException {
        return getOrCreateOscDevice(key, "127.0.0.1", 8000);
    }

    /**
     * Get/create an OSCDevice.
     * 
     * @param key
     * @param oscAddress
     * @param oscPort
     * @throws DeviceExistsException if a device of another type exists under the key
     */
    public static final OSCDevice getOrCreateOscDevice(String key, String oscAddress, int oscPort)
            throws DeviceExistsException {
        // An existing OSCDevice is returned as is, and the address and port passed now are ignored
        // for it.
        OutputDevice device = devices.get(key);
        if (device == null) {
            device = new OSCDevice(oscAddress, oscPort);
            registerDevice(key, device);
        } else if (!(device instanceof OSCDevice)) {
            throw new DeviceExistsException("Device " + key + " already exists");
        }

        return (OSCDevice) device;
    }

    /**
     * Get/create a MIDI device.
     * 
     * @param key
     * @throws DeviceExistsException if a device of another type exists under the key
     */
    public static final MidiDevice getMidiDevice(String key) throws DeviceExistsException {
        // A key that already holds an OSCDevice makes this throw rather than replace that device.
        OutputDevice device = devices.get(key);
        if (device == null) {
            device = SensorizerServer.getDeviceFactory().getMidiDevice(key);
            registerDevice(key, device);
        }
        // validate midi device
        else if (!(device instanceof MidiDevice)) {
            throw new DeviceExistsException("Device " + key + " already exists");
        }

        return (MidiDevice) device;
    }

    /**
     * Save the device.
     * 
     * @param key
     * @param device
     */
    private static final void registerDevice(String key, OutputDevice device) {
        // put replaces any device already stored under the key.
        devices.put(key, device);
    }

    /**
     * Flush all buffered events to all output devices.
     */
    public static final void sendAll() {
        // Hashtable gives no iteration order, so devices are flushed in no fixed order.
        for (OutputDevice output : devices.values()) {
            output.send();
        }
    }

}
