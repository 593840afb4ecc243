package com.quaterel.sensorizer.android.devices.system;

import android.content.Intent;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.utils.Utils;

public class RunAppTask extends IntentTask {

	@Override
	protected Intent buildIntent() {
		// Build intent
		String packageName = command;

		// Get intent for launching an app by its package name.
		Intent intent = getLaunchIntent(packageName);

		// A null launch intent reaches IntentTask.send, which reports it as unsupported.
		if (intent == null) {
			Debug.error("Failed to get launch intent for package " + packageName);
		} else {
			//Intent.FLAG_ACTIVITY_NEW_TASK: If set, this activity will become the start of a new task on this history stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// pass extra keys/values to the intent
			if (arguments != null && arguments.length > 1) {
				// format: +(extraKey, extraValue)
				for (int i = 0; i + 1 < arguments.length; i += 2) {
					String key = arguments[i];
					if (!Utils.isEmpty(key)) {
						intent.putExtra(arguments[i], arguments[i + 1]);
					}
				}
			}
		}

		return intent;
	}





	private Intent getLaunchIntent(String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		return intent;
	}
}
