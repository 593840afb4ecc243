/*
 * Base for Android actions driven through the SystemDevice interface. Callers store a command, an
 * argument array and a Context, then call init, which throws unless the Context was set first.
 * Subclasses read these protected fields in send.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.content.Context;

import com.pritato.sensorizer.server.devices.SystemDevice;

public abstract class AndroidSystemDevice implements SystemDevice {

	protected String command;
	protected String[] arguments;

	protected Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setCommand(String action) {
		this.command = action;
	}

	@Override
	public void setArguments(String[] args) {
		this.arguments = args; 
	}

	@Override
	public void init() {
		if (context == null) {
			throw new IllegalArgumentException("Tried to init an AndroidSystemTask without setting the Context first");
		}
	}
}
