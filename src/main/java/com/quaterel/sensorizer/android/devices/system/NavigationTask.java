/*
 * Builds a view intent whose data is a navigation URI holding the command as the destination,
 * which IntentTask.send then launches. An empty command returns null, and send reports that as an
 * unsupported intent.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.content.Intent;
import android.net.Uri;

import com.pritato.sensorizer.server.utils.Utils;

public class NavigationTask extends IntentTask {
	@Override
	protected Intent buildIntent() {
		// Build intent
		Intent intent = null;

		// e.g. Google Maps
		String destination = command;
		if (!Utils.isEmpty(destination)) {
			// Uri.encode escapes spaces and reserved characters, so "Main St" becomes "Main%20St"
			// and the whole destination stays in the q value.
			intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Launch turn-by-turn navigation
			intent.setDataAndNormalize(Uri.parse("google.navigation:q=" + Uri.encode(destination)));
		}

		return intent;
	}
}
