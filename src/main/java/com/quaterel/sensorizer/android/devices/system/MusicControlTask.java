/*
 * Maps the command string to a play/pause, next or previous call on a music controller chosen in
 * init, so init must run before send or the controller is still null. On KitKat and later it tries
 * the KitKat controller and falls back to the Jelly Bean one if its construction throws.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.os.Build;

import com.quaterel.sensorizer.android.devices.system.music.MusicPlayerController;
import com.quaterel.sensorizer.android.devices.system.music.MusicPlayerControllerJelly;
import com.quaterel.sensorizer.android.devices.system.music.MusicPlayerControllerKitKat;
import com.pritato.sensorizer.devices.Debug;

/**
 * Sends media control commands to the music player:
 * "play" -> toggle play/pause
 * "next" -> skip to the next track
 * "prev" -> skip to the prev track
 *
 */
public class MusicControlTask extends AndroidSystemDevice {

	private MusicPlayerController musicController;

	@Override
	public void send(double[] data) {
		Debug.logInfo("Music controller action: " + command);
		// Comparisons are exact and case-sensitive, so "Play" or a null command falls through to
		// the error log; the data array is ignored.
		if ("play".equals(command)) {
			musicController.togglePause();
		} else if ("next".equals(command)) {
			musicController.next();
		} else if ("prev".equals(command)) {
			musicController.previous();
		} else {
			Debug.error("Music controller action not recognized: " + command);
		}
	}


	@Override
	public void init() {
		super.init();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				musicController = new MusicPlayerControllerKitKat(context);
			} catch (RuntimeException e) {
				Debug.errorWithCause("QuateRel not enabled as notification service, music control will only work on native player.", e);

				// use old method
				musicController = new MusicPlayerControllerJelly(context);
			}
		} else {
			Debug.error("On Jelly Bean and earlier, we can only control the native Music Player. Sorry!");

			musicController = new MusicPlayerControllerJelly(context);
		}
	}

}
