/*
 * Opens the ride app with a deep link when its package is installed, and otherwise opens the web
 * sign-up page through a view intent. The package lookup serves only as an installed check:
 * NameNotFoundException selects the fallback branch. The command, arguments and data are not used.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Launches the Uber app to request a lift.
 *
 */
public class UberTask extends AndroidSystemDevice {



	@Override
	public void send(double[] data) {
		try {
			context.getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
			String uri = "uber://?action=setPickup&pickup=my_location&client_id=YOUR_UBER_CLIENT_ID"+buildQueryParams();
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(uri))
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (PackageManager.NameNotFoundException e) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("https://m.uber.com/sign-up?client_id=YOUR_UBER_CLIENT_ID"))
			 .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	/**
	 * Each fixed product and drop-off parameter starts with "&" because the base URI already opens
	 * its query with "?".
	 */
	private String buildQueryParams() {
		StringBuilder b = new StringBuilder();

		// Uber product_id
		b.append("&product_id=a1111c8c-c720-46c3-8534-2fcdd730040d");

		// drop-off location
		b.append("&dropoff[latitude]=37.775818");
		b.append("&dropoff[longitude]=-122.418028");

		return b.toString();
	}

}
