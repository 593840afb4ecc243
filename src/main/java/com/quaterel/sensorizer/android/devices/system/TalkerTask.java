/*
 * Speaks the command text through one TextToSpeech engine held in a static field, so every
 * instance shares it and only the first init creates it. If the engine reports a failed start,
 * onInit shuts it down and clears the field, after which send does nothing until init runs again.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.speech.tts.TextToSpeech;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.utils.Utils;

public class TalkerTask extends AndroidSystemDevice implements TextToSpeech.OnInitListener {

	private static TextToSpeech textToSpeech;

	@Override
	public void init() {
		super.init();

		if (textToSpeech == null) {
			textToSpeech = new TextToSpeech(context, this);
		}
	}

	@Override
	public void send(double[] data) {
		if (!Utils.isEmpty(command) && textToSpeech != null) {
			// QUEUE_FLUSH drops any speech still queued, so a new command cuts off the previous
			// one.
			textToSpeech.speak(command, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	@Override
	public void onInit(int status) {
		if (status != TextToSpeech.SUCCESS) {
			Debug.error("Error starting TextToSpeech engine: " + status);
			destroy();
		}
	}

	public void destroy() {
		if (textToSpeech != null) {
			textToSpeech.shutdown();
			textToSpeech = null;
		}
	}

}
