package com.quaterel.sensorizer.android.devices.system;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.pritato.sensorizer.devices.Debug;

/**
 * Enables or disables the Wifi hardware.
 *
 * Command: on: Enabled
 * off: Disabled
 * All other values resolve to true (for now).
 */
public class WifiTask extends AndroidSystemDevice {

	@Override
	public void send(double[] data) {
		boolean enabled = true;
		// Only "off", in any case, disables; null, "on" and every other command enable.
		if (command != null && command.equalsIgnoreCase("off")) {
			enabled = false;
		}

		Debug.logInfo("Setting Wifi status to " + enabled);

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		boolean result = wifiManager.setWifiEnabled(enabled);

		// A false result is only logged, and nothing is retried.
		if (!result) {
			Debug.error("Failed to set Wifi status to " + enabled);
		}
	}
}
