/*
 * Hides per-platform hardware and services behind one factory: callers ask it for MIDI, system,
 * preferences, input/output, keyboard and audio devices, list serial port names, and subscribe
 * listeners to Arduino scans. A scan reports back either an exception or a list of found devices,
 * each with a name and an address.
 */
package com.pritato.sensorizer.server.devices;

import com.pritato.sensorizer.devices.MidiDevice;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

/**
 * Creates the devices for a platform (desktop, Android, iOS, etc).
 */
public interface DeviceFactory {

    public enum Platform {
        OSX,
        Win,
        Android,
        iOS;

        /**
         * Compares against the constant's name ignoring case, so "osx" or "WIN" match but
         * "Windows" does not match Win.
         */
        public boolean matchesName(String name) {
            return this.toString().equalsIgnoreCase(name);
        }
    }

    public MidiDevice getMidiDevice(String name);
    public SystemDevice getSystemDevice(String name);
    public PreferencesStorageDevice getPreferencesStorage(String name);
    public InputOutputDevice getInputOutputDevice(String name);
    public void addScanListener(ArduinoScanListener listener);
    public void removeScanListener(ArduinoScanListener listener);
    public String[] getSerialPorts();
    public KeyboardDevice getKeyboardDevice();

    public Platform getPlatform();
    public AudioDevice getAudioDevice();
    public void shutdown();

    public interface ArduinoScanListener {
        void onScanError(Exception e);
        void onDevicesFound(List<ArduinoDeviceInfo> devices);
    }

    @Getter
    @EqualsAndHashCode
    @ToString
    @AllArgsConstructor
    public static class ArduinoDeviceInfo {
        @NonNull String name;
        @NonNull String address;
    }

}
