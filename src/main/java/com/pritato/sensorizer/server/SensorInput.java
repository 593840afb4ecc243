/*
 * Represents one input of a named device as a saveable preset and passes each sensor value to its
 * SensorOutput stages and to any added mappings. process hands the value to every output for
 * processing and sends it unchanged to the added mappings. send then pushes each output's
 * processed value onward, so process must run before send for a new value to reach the outputs'
 * targets. init should run first, because it makes sure at least one output exists.
 */
package com.pritato.sensorizer.server;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.server.mappings.OutputMapping;

import java.util.ArrayList;

public class SensorInput extends SaveablePreset {

	@Expose
	public String name = "Input";

	@Expose
	public String deviceName;

	@Expose
	private String[] iconPaths = new String[0];

	@Expose
	public int deviceInputIdx = -1;

	@Expose
	public SensorOutput[] sensorOutputs = new SensorOutput[0];

	private ArrayList<OutputMapping> mappings = new ArrayList<OutputMapping>(1);

	public SensorInput() {
		super();
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * For example, device "Pad" with index 3 gives the name "Pad 3", and a null device name gives
	 * "null 3".
	 */
	public void updateName() {
		setName(deviceName + " " + deviceInputIdx);
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String[] getIconPaths() {
		return iconPaths;
	}

	public int getDeviceInputIdx() {
		return deviceInputIdx;
	}

	public void setDeviceInputIdx(int deviceInput) {
		this.deviceInputIdx = deviceInput;
		updateName();
	}

	public void init() {
	    // A null or empty output array is replaced by a single default output, so process and send
	    // always have at least one output to work on.
	    if (sensorOutputs == null || sensorOutputs.length == 0) {
	        sensorOutputs = new SensorOutput[1];
	        sensorOutputs[0] = new SensorOutput();
	    }

	    for (SensorOutput sensorOutput : sensorOutputs) {
            sensorOutput.init();
        }
	}

	/**
	 * Process input from this input device/sensor.
	 * 
	 * @param input - sensor value
	 */
	public void process(double input) {
        for (SensorOutput sensorOutput : sensorOutputs) {
            sensorOutput.process(input);
        }

		for (OutputMapping mapping : mappings) {
			mapping.send(new double[] { input });
		}
	}

	/**
	 * Send the processed value to mapped devices.
	 */
	public void send() {
        for (SensorOutput sensorOutput : sensorOutputs) {
            sensorOutput.send();
        }
	}

	public void addMapping(OutputMapping mapping) {
		mappings.add(mapping);
	}
}
