/*
 * Looks up the device's Bluetooth adapter through the BluetoothManager system service and turns
 * its absence into a checked BluetoothErrorException that callers must handle.
 */
package com.quaterel.sensorizer.android.devices.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothDeviceFinder {

    /**
     * A checked exception, so each caller of getBluetoothAdapter must catch or declare it; it
     * carries a message but no cause.
     */
    public static class BluetoothErrorException extends Exception {
        public BluetoothErrorException(String message) {
            super(message);
        }
    }

    /**
     * The device's Bluetooth adapter, enabled or not.
     *
     * @throws BluetoothErrorException when the device has no Bluetooth
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) throws BluetoothErrorException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing manager and a manager without an adapter both end up null, so the one check
        // below covers both.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            throw new BluetoothErrorException("Bluetooth is not available on this device.");
        }
        return adapter;
    }
}
