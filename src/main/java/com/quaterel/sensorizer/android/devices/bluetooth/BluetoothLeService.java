package com.quaterel.sensorizer.android.devices.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.pritato.sensorizer.devices.Debug;

import java.util.List;
import java.util.UUID;

/**
 * Service for managing connection and data communication with a GATT server hosted on a
 * given Bluetooth LE device.
 */
public class BluetoothLeService extends Service {

	private final static String TAG = BluetoothLeService.class.getSimpleName();
	/**
	 * The client characteristic configuration descriptor, which turns notifications on and off.
	 */
	private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private String deviceAddress;
	private BluetoothGatt bluetoothGatt;
	/**
	 * Only connect() and the GATT callback change this: connect() sets CONNECTING, and the
	 * callback sets CONNECTED or DISCONNECTED. Any other newState leaves it as it was.
	 */
	private int connectionState = STATE_DISCONNECTED;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	private void broadcastAction(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	/**
	 * Always sends the broadcast. The EXTRA_DATA byte array is attached only for the rx
	 * characteristic with a non-empty value, so receivers must handle a missing extra.
	 */
	private void broadcastCharacteristic(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		// Compared as strings: UUID.toString() is lowercase, which is why the constants in
		// SampleGattAttributes are lowercased.
		if (SampleGattAttributes.rxCharacteristicUuid.equals(characteristic.getUuid().toString())) {
			final byte[] data = characteristic.getValue();

			if (data != null && data.length > 0) {
				final StringBuilder stringBuilder = new StringBuilder(data.length);

				for(byte byteChar : data) {
					// Builds a hex dump for the log only; e.g. bytes {0x0A, -1} log as "0A FF ".
					stringBuilder.append(String.format("%02X ", byteChar));
				}
				final String decoded = stringBuilder.toString();
				Log.d(TAG, "Received data: " + decoded);

				intent.putExtra("com.quaterel.sensorizer.bluetooth.EXTRA_DATA", data);
			}
		}
		sendBroadcast(intent);
	}

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that BluetoothGatt.close() is called
		// such that resources are cleaned up properly.  In this particular example, close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	private final IBinder binder = new LocalBinder();

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// For API level 18 and above, get a reference to BluetoothAdapter through
		// BluetoothManager.
		if (bluetoothManager == null) {
			// Safe to call again: the manager is cached, but the adapter is fetched anew on every
			// call.
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	/**
	 * True means only that an attempt started; the outcome arrives through
	 * onConnectionStateChange. Requires initialize() to have returned true.
	 */
	public boolean connect(final String address) {
		if (bluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		try {
			// Previously connected device.  Try to reconnect.
			if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
				Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
				if (bluetoothGatt.connect()) {
					connectionState = STATE_CONNECTING;
					return true;
				} else {
					return false;
				}
			}

			// A malformed address makes getRemoteDevice throw, so connect() returns false through
			// the catch below.
			final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			if (device == null) {
				Log.w(TAG, "Device not found.  Unable to connect.");
				return false;
			}
			// A connection to another device is released before the new one replaces it.
			close();
			// We want to directly connect to the device, so we are setting the autoConnect
			// parameter to false.
			bluetoothGatt = device.connectGatt(this, false, gattCallback);
			Log.d(TAG, "Trying to create a new connection.");
			// Recorded only after connectGatt, so only a later call with this same address takes
			// the reuse path above.
			deviceAddress = address;
			connectionState = STATE_CONNECTING;
			return true;
		} catch(Exception e ) {
			Debug.errorWithCause("Failed to connect to BLE device " + address, e);
		}
		return false;
	}

	/**
	 * Disconnects an existing connection or cancel a pending connection. The disconnection result
	 * is reported asynchronously through the
	 * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 * callback.
	 */
	public void disconnect() {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Keeps bluetoothGatt, so connect() with the same address can reuse it; close() is what
		// drops it.
		bluetoothGatt.disconnect();
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure resources are
	 * released properly.
	 */
	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// Clearing the field makes later calls hit the not-initialized guards, and the next
			// connect() builds a new GATT.
			bluetoothGatt = null;
		}
	}

	/**
	 * Request a read on a given {@code BluetoothGattCharacteristic}. The read result is reported
	 * asynchronously through the {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
	 * callback.
	 *
	 * @param characteristic The characteristic to read from.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		bluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * Enables or disables notification on a give characteristic.
	 *
	 * @param characteristic Characteristic to act on.
	 * @param enabled If true, enable notification.  False otherwise.
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (bluetoothAdapter == null || bluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// A failed local enable is only logged; the descriptor write below is still attempted.
		boolean result = bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		if (!result) {
			Log.e(TAG, "Failed to setCharacteristicNotification");
		}

		if(SampleGattAttributes.rxCharacteristicUuid.equals(characteristic.getUuid().toString())) {
			// Looks up the client configuration descriptor. If none is found, the descriptors are
			// only listed, since no other descriptor turns notifications on.
			final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);


			for (BluetoothGattDescriptor desc : characteristic.getDescriptors()) {
				Log.d(TAG, "has descriptor: " + desc.getUuid().toString() + " : " + desc.getPermissions());
			}

			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				bluetoothGatt.writeDescriptor(descriptor);
			} else {
				Log.e(TAG, "Could not find Characteristic to subscribe to: " + characteristic.getUuid().toString());
				for (BluetoothGattDescriptor desc : characteristic.getDescriptors()) {
					final int charaProp = characteristic.getProperties();
					Log.d(TAG, "Available descriptor: " + desc.getUuid().toString() + " properties: " + charaProp);
				}
			}
		}
	}

	/**
	 * Retrieves a list of supported GATT services on the connected device. This should be
	 * invoked only after BluetoothGatt#discoverServices() completes successfully.
	 *
	 * @return A {@code List} of supported services.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null, not an empty list, before connect() and after close().
		if (bluetoothGatt == null) return null;

		return bluetoothGatt.getServices();
	}

	// implements callback methods for GATT events that the app cares about.  For example,
	// connection change and services discovered.
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);

			// Descriptor write failures are only logged; no broadcast reports them.
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.e(TAG, "Error writing descriptor: " + status);
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				intentAction = "com.quaterel.sensorizer.bluetooth.ACTION_GATT_CONNECTED";
				connectionState = STATE_CONNECTED;
				broadcastAction(intentAction);
				Log.i(TAG, "Connected to GATT server.");
				// Attempts to discover services after successful connection.
				Log.i(TAG, "Attempting to start service discovery:" +
						bluetoothGatt.discoverServices());

			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				intentAction = "com.quaterel.sensorizer.bluetooth.ACTION_GATT_DISCONNECTED";
				connectionState = STATE_DISCONNECTED;
				Log.i(TAG, "Disconnected from GATT server.");
				broadcastAction(intentAction);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// After this broadcast, getSupportedGattServices() returns the discovered
				// services.
				broadcastAction("com.quaterel.sensorizer.bluetooth.ACTION_GATT_SERVICES_DISCOVERED");
			} else {
				Log.w(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
		                                 BluetoothGattCharacteristic characteristic,
		                                 int status) {
			// Failed reads are dropped without a broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastCharacteristic("com.quaterel.sensorizer.bluetooth.ACTION_DATA_READ", characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			Log.d(TAG, "onCharacteristicChanged: " + characteristic.getUuid());
			broadcastCharacteristic("com.quaterel.sensorizer.bluetooth.ACTION_DATA_AVAILABLE", characteristic);
		}
	};
}
