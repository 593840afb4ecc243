/*
 * An input device factory whose scans go through a WearDeviceFinder and whose devices are
 * AndroidWearDevice objects built on the factory's context.
 */
package com.quaterel.sensorizer.android.devices;

import android.content.Context;

import com.pritato.sensorizer.server.devices.InputOutputDevice;
import com.quaterel.sensorizer.android.devices.wear.AndroidWearDevice;
import com.quaterel.sensorizer.android.devices.wear.WearDeviceFinder;

/**
 * The phone's input devices are its connected Wear watches.
 */
public class WearDeviceFactory extends AndroidInputDeviceFactory {

    private final WearDeviceFinder finder;

    public WearDeviceFactory(Context context) {
        super(context);
        // One finder is made per factory; every scan reuses it until shutdown stops it.
        finder = new WearDeviceFinder(context);
    }

    @Override
    protected void startScan(ArduinoScanListener listener, Long timeoutMs) {
        finder.scanWithTimeout(listener, timeoutMs);
    }

    @Override
    public InputOutputDevice getInputOutputDevice(String address) {
        // The address is ignored, so each call builds a new AndroidWearDevice whatever device was
        // found.
        return new AndroidWearDevice(context);
    }

    @Override
    public void shutdown() {
        finder.stop();
    }
}
