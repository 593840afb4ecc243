package com.quaterel.sensorizer.android.devices.system;

import android.content.Intent;
import android.net.Uri;

import com.quaterel.sensorizer.android.ErrorEvent;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.utils.Utils;

public class IntentTask extends AndroidSystemDevice {

	@Override
	public void send(double[] data) {
		Debug.logInfo("Starting action " + command);
		try {
			Intent intent = buildIntent();

			// Resolution is checked only when the intent names a package. Otherwise startActivity
			// is tried directly, and a failure lands in the catch below.
			if (intent == null || (!Utils.isEmpty(intent.getPackage()) && intent.resolveActivity(context.getPackageManager()) == null)) {
				Debug.error("Could not execute system action. Intent not supported: " + command);
			} else {
				context.startActivity(intent);
			}
		} catch (Exception e) {
			Debug.errorWithCause("Failed to execute system action.", e);

			UIEventBus.getInstance().post(new ErrorEvent("Failed to launch app."));
		}
	}

	/**
	 * Example: {"tel:123", "a.b", "a.b.Main", "text/plain", "k1", "v1", "k2"} sets class
	 * a.b/a.b.Main, type text/plain and extra k1=v1. The unpaired "k2" is ignored.
	 */
	protected Intent buildIntent() {
		// Build intent
		Intent intent = new Intent(command)
				// launch in a new activity
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (arguments != null && arguments.length > 0) {
			String dataUri = arguments[0];
			String type = null;

			// arguments:
			// 1: dataUri: Will be parsed as a URI
			// 2: package name: Used with #3 to set the target class.
			// 3: class name: Use with #2.
			// 4: type: MIME type of the intent data
			// 5+: extra key/value pairs

			if (arguments.length > 2) {
				// Needs at least three arguments; with two, neither package nor class is set.
				if (!Utils.isEmpty(arguments[1]) && !Utils.isEmpty(arguments[2])) {
					// both package name and class name are needed
					intent.setClassName(arguments[1], arguments[2]);
				}

				// type (part of intent data)
				if (arguments.length > 3) {

					if (!Utils.isEmpty(arguments[3])) {
						type = arguments[3];
					}


					// extra data. Key value pairs are passed in after the declared arguments.
					for (int i = 4; i + 1 < arguments.length; i += 2) {
						String extraKey = arguments[i];
						String extraValue = arguments[i+1];

						if (!Utils.isEmpty(extraKey)) {
							intent.putExtra(extraKey, extraValue);
						}
					}
				}
			}

			// data uri
			try {
				// The Normalize variants lowercase the scheme and MIME type. A parse failure is
				// only logged, and the intent is returned without data.
				if (!Utils.isEmpty(dataUri)) {
					Uri uri = Uri.parse(dataUri);

					if (!Utils.isEmpty(type)) {
						intent.setDataAndTypeAndNormalize(uri, type);
					} else {
						intent.setDataAndNormalize(uri);
					}
				} else if (!Utils.isEmpty(type)) {
					intent.setTypeAndNormalize(type);
				}
			} catch (Exception e) {
				Debug.logTaggedErrorWithCause("IntentTask", "Failed to parse intent data as Uri",e);
			}
		}


		return intent;
	}
}
