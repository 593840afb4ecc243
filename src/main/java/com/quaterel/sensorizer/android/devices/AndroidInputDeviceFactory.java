/*
 * Android base for DeviceFactory that hands out devices: audio, named preference storage, a system
 * device chosen by reflection, and placeholder keyboard and MIDI devices. Subclasses do the actual
 * scanning in startScan. addScanListener wraps the caller's listener so that shutdown runs after
 * the first result or error it forwards. shutdown is also called before each scan and from
 * removeScanListener, so it runs repeatedly.
 */
package com.quaterel.sensorizer.android.devices;

import android.content.Context;

import com.quaterel.sensorizer.android.devices.system.AndroidSystemDevice;
import com.quaterel.sensorizer.android.devices.system.IntentTask;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.devices.MidiDevice;
import com.pritato.sensorizer.server.devices.AudioDevice;
import com.pritato.sensorizer.server.devices.DeviceFactory;
import com.pritato.sensorizer.server.devices.KeyboardDevice;
import com.pritato.sensorizer.server.devices.PreferencesStorageDevice;
import com.pritato.sensorizer.server.devices.SystemDevice;

import java.util.List;

public abstract class AndroidInputDeviceFactory implements DeviceFactory {

    private final Object lock = new Object[0];
    protected Context context;
    /**
     * Time limit in milliseconds handed to startScan.
     */
    private static final Long SCAN_TIMEOUT_MS = 2000L;

    public AndroidInputDeviceFactory(Context context) {
        this.context = context;
    }

    @Override
    public void addScanListener(final ArduinoScanListener listener) {
        Debug.logInfo("TODO: List BLE devices");
        Debug.logInfo("BLE: Trying to connect to first device found.");

        // shutdown runs before the new scan starts, and again from the wrapper below.
        shutdown();

        startScan(new ArduinoScanListener() {
            @Override
            public void onDevicesFound(List<ArduinoDeviceInfo> devices) {
                // The wrapper forwards to the caller first, then shuts down, so the listener sees
                // the devices before the scan stops.
                listener.onDevicesFound(devices);

                AndroidInputDeviceFactory.this.shutdown();
            }

            @Override
            public void onScanError(Exception e) {
                listener.onScanError(e);

                AndroidInputDeviceFactory.this.shutdown();
            }
        }, SCAN_TIMEOUT_MS);
    }

    /**
     * Subclasses must report to the given listener, which is the wrapper built in addScanListener.
     */
    protected abstract void startScan(ArduinoScanListener listener, Long timeoutMs);

    @Override
    public MidiDevice getMidiDevice(String name) {
        // Returns a new ShimMidiDevice on every call, whatever the name.
        return new ShimMidiDevice();
    }

    @Override
    public String[] getSerialPorts() {
        // No serial ports are reported on Android.
        return new String[0];
    }

    @Override
    public void removeScanListener(ArduinoScanListener listener) {
        // The listener argument is not used: removing any listener shuts down the scan.
        synchronized (lock) {
            shutdown();
        }
    }

    @Override
    public KeyboardDevice getKeyboardDevice() {
        return new AndroidKeyboardDevice();
    }

    @Override
    public SystemDevice getSystemDevice(String name) {
        AndroidSystemDevice device = null;
        try {
            // name is a simple class name in the system package, for example IntentTask. The class
            // needs a public no-argument constructor.
            device = (AndroidSystemDevice) Class.forName("com.quaterel.sensorizer.android.devices.system." + name).newInstance();
        } catch (ClassNotFoundException e) {
            Debug.errorWithCause("Failed to get SystemDevice", e);
        } catch (InstantiationException e) {
            Debug.errorWithCause("Failed to get SystemDevice", e);
        } catch (IllegalAccessException e) {
            Debug.errorWithCause("Failed to get SystemDevice", e);
        }

        // Any of the caught failures falls back to IntentTask, so a device is returned in those
        // cases.
        if (device == null) {
            device = new IntentTask();
        }

        // The context is set after construction because reflection uses the no-argument
        // constructor.
        device.setContext(context);

        return device;
    }

    @Override
    public Platform getPlatform() {
        return Platform.Android;
    }

    @Override
    public AudioDevice getAudioDevice() {
        // Each call creates a new AndroidAudioDevice, but all of them share its static SoundPool.
        return new AndroidAudioDevice(context);
    }

    @Override
    public PreferencesStorageDevice getPreferencesStorage(String name) {
        return new AndroidPreferencesStorageDevice(context, name);
    }

}
