/*
 * Contract for an input source that reports numbered float values to the listeners registered with
 * it.
 */
package com.pritato.sensorizer.server;

public interface InputDevice
{
	public void dispose();

	static interface InputListener
	{
		public void onInput(int inputNumber, float value);
	}

	public void addInputListener(InputListener listener);

	public void start();
}
