/*
 * Builds a JSON array of sensor readings, writing negative infinity as null.
 */
package com.pritato.sensorizer.server.web;

public class SensorMessage {
	private StringBuilder builder = new StringBuilder(100);
	private boolean hasValues = false;
	
	public SensorMessage() {
		builder.append("[");
	}
	
	public void addValue(int index, final double value) {
		if (hasValues) {
			builder.append(",");
		}
		else {
			hasValues = true;
		}
		
		if (value == Double.NEGATIVE_INFINITY) {
			builder.append("null");
		}
		else {
			builder.append(String.valueOf(value));
		}
	}
	
	/**
	 * Appends the closing bracket on every call, so call it once per message.
	 */
	public String getMessage() {
		builder.append("]");
		
		return builder.toString();
	}
}
