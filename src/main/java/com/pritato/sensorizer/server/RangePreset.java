/*
 * Holds an exposed low and high bound, which default to 0 and 1.
 */
package com.pritato.sensorizer.server;

import com.google.gson.annotations.Expose;

public class RangePreset {
	@Expose
	public float high = 1;

	@Expose
	public float low = 0;
}
