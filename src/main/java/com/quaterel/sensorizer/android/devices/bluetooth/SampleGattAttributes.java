/*
 * Holds lowercase UUID strings for the device's service and its receive and transmit
 * characteristics, plus a map from UUID string to readable name that the static block fills when
 * the class loads. The service UUID is also wrapped in a one-element UUID array for calls that
 * take UUID objects rather than strings.
 */
package com.quaterel.sensorizer.android.devices.bluetooth;

import java.util.HashMap;
import java.util.UUID;

/**
 * This class includes a small subset of GATT attributes and their names.
 */
public class SampleGattAttributes {
	private static HashMap<String, String> attributes = new HashMap();
	/**
	 * Lowercased so these strings compare equal to UUID.toString(), which yields lowercase hex, as
	 * the characteristic checks in BluetoothLeService require.
	 */
	public static final String quaterelServiceUuid = "1B7E8251-2877-41C3-B46E-CF057C562425".toLowerCase();
	public static final String rxCharacteristicUuid = "8AC32D3F-5CB9-4D44-BEC2-EE689169F525".toLowerCase();
	public static final String txCharacteristicUuid = "8AC32D3F-5CB9-4D44-BEC2-EE689169F525".toLowerCase();

	public static final UUID[] quaterelServiceUuids = new UUID[] {
			UUID.fromString(quaterelServiceUuid)
	};

	static {
		// Sample Services.
		attributes.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
		// Sample Characteristics.
		attributes.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");

		attributes.put(quaterelServiceUuid, "QUATEREL");
		attributes.put(rxCharacteristicUuid, "BLE_DEVICE_RX_UUID");
		attributes.put(txCharacteristicUuid, "BLE_DEVICE_TX_UUID");
	}
}
