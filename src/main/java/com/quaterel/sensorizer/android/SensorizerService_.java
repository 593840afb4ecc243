/*
 * Concrete service class that the notification buttons address; it fills the notification strings
 * and the NotificationManager before the base onCreate runs.
 */
package com.quaterel.sensorizer.android;

import android.app.NotificationManager;
import android.content.res.Resources;

import co.galdafen.galdafen.R;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SensorizerService_ extends SensorizerService {

	@Override
	public void onCreate() {
		// Must come first, because the base onCreate subscribes to buses whose callbacks use these
		// strings and the NotificationManager.
		loadResources();
		super.onCreate();
	}

	private void loadResources() {
        final Resources resources_ = this.getResources();
        searchingMessage = resources_.getString(R.string.notification_msg_searching);
        stopButtonLabel = resources_.getString(R.string.notification_stop_button);
        connectedMessage = resources_.getString(R.string.notification_msg_connected);
        notificationTitle = resources_.getString(R.string.notification_title);
        notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
	}

	/**
	 * The Intent Builder for the {@link SensorizerService} service.
	 */
	public static class IntentBuilder_
		extends ServiceIntentBuilder<IntentBuilder_> {

		protected IntentBuilder_() {
			super(null, (Class<?>) null);
		}

	}

}
