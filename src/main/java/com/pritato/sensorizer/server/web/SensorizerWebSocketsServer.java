/*
 * Receives space-separated text commands over WebSockets, dispatches them to the SensorizerHost,
 * and replies with JSON objects whose single key names the event, plus a requestId when one is
 * given. Registered RequestHandlers see every command first, in the order they were added;
 * unclaimed commands fall to the built-in list. startServer must be used so the host is set before
 * start(), since the command and error handlers use it. The device-connection flag is kept here,
 * merged into every preset sent and pushed to each client that opens.
 */
package com.pritato.sensorizer.server.web;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.gson.JsonSyntaxException;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.SensorInput;
import com.pritato.sensorizer.server.SensorizerException;
import com.pritato.sensorizer.server.SensorizerHost;
import com.pritato.sensorizer.server.devices.DeviceFactory;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.utils.Utils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

/**
 * Handles Sensorizer requests received over WebSockets.
 */
public class SensorizerWebSocketsServer extends WebSocketsServer {

	/**
	 * Last state given to setConnectedState; starts false.
	 */
	private boolean isConnected = false;
	private SensorizerHost host;
	
	private boolean started = false;
	private List<RequestHandler> requestHandlers = new ArrayList<RequestHandler>(1);

	public SensorizerWebSocketsServer(int port) {
		super(port);
	}
	
	public boolean isStarted() {
		return started;
	}
	
	/**
	 * Sets the server to be ready to receive requests (such as load/save device config), and then calls start() to start the server.
	 */
	public void startServer(SensorizerHost sensorizerHost) {
		this.host = sensorizerHost;
		this.start();
	}

	@Override
	public void start() {
		// Without a host this throws before the server starts, so bring it up through startServer
		// rather than start alone.
		if (host == null) {
			throw new IllegalArgumentException("Called start() without setting host first!");
		}
		
		this.started = true;
		super.start();
	}
	
	@Override
	public void onError(WebSocket conn, Exception ex) {
		super.onError(conn, ex);
		
		// Forwards every socket error to the host after base handling.
		host.reportError(ex);
	}
	
	@Override
	public final void onMessage(WebSocket conn, String msg) {
		try {
			super.onMessage(conn, msg);
			
			if (msg.length() == 0) {
				return;
			}
			
			// The limit of 2 keeps a payload with spaces whole: "/sensorizer/presets/load my set"
			// gives cmd "/sensorizer/presets/load" and tokens[1] "my set".
			String[] tokens = msg.split(" ", 2);
			String cmd = tokens[0];
			
			handleRequest(msg, tokens, cmd);
		}
		catch (SensorizerException e) {
			// SensorizerExceptions are only logged and the client gets no reply; other exceptions
			// are not caught here.
			Debug.errorWithCause("Error in input from WebSockets", e);
		}
	}

	protected void handleRequest(String msg, String[] tokens, String cmd) throws SensorizerException {
		// Any exception from a handler is wrapped and stops dispatch; the first handler returning
		// true ends it.
		for (RequestHandler handler : requestHandlers) {
			boolean handled;
			try {
				handled = handler.handle(msg, tokens, cmd);
			} catch (Exception e) {
				throw new SensorizerException("Failed to handle request. ", e);
			}
			
			if (handled) {
				return;
			}
		}
		
		// trigger a sensor
		if ("/sensorizer/sensor/trigger".equals(cmd)) {
			try {
				// A missing or non-numeric index raises an out-of-bounds or format error, and both
				// are reported as an invalid index.
				int index = Integer.valueOf(tokens[1]);
				host.triggerInput(index);
			} catch (NumberFormatException e) {
				throw new SensorizerException("Trigger sensor failed: invalid index " + msg);
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new SensorizerException("Trigger sensor failed: invalid index " + msg);
			}
		}

		// reload sends the entire preset
		else if ("/sensorizer/presets/reload".equals(cmd)) {
			// Here the command text itself becomes the requestId of the reply.
			sendPreset(cmd);
		}
		else if ("/sensorizer/devices/list".equals(cmd)) {
			sendDeviceList(msg);
		}
		else if ("/sensorizer/devices/connect".equals(cmd)) {
			if (tokens.length < 2 || Utils.isEmpty(tokens[1])) {
				throw new SensorizerException("Connect: device not specified");
			}
			host.connectToDevice(tokens[1]);
		}			
		else if ("/sensorizer/presets/list".equals(cmd)) {
			sendPresetList(msg);
		}
		else if ("/sensorizer/samples/list".equals(cmd)) {
			sendSamples(msg);
		}
		else if ("/sensorizer/mididevices/inputs/list".equals(cmd)) {
			sendMidiInputs(msg);
		}
		else if ("/sensorizer/presets/load".equals(cmd)) {
			if (tokens.length < 2 || Utils.isEmpty(tokens[1])) {
				throw new SensorizerException("Load preset: file not specified");
			}
			// loadPreset reports its own failures, so the preset is sent afterwards either way and
			// the client sees the preset now in effect.
			loadPreset(tokens[1], msg);
			sendPreset(msg);
		}
		else if ("/sensorizer/presets/save".equals(cmd)) {
			if (tokens.length < 2 || Utils.isEmpty(tokens[1])) {
				throw new SensorizerException("Load preset: file not specified");
			}
			savePreset(tokens[1], msg);
		}
		else if ("/sensorizer/presets/current/create".equals(cmd) || "/sensorizer/presets/current/update".equals(cmd)) {
			// Only a JSON array is loaded; any other payload is logged and ignored.
			String json = tokens[1];
			try {
				if (json.startsWith("[")) {
					Debug.verbose("Preset saved " + json);
					savePresetJson(json);
				}
				else {
					Debug.verbose("Preset skipped " + json);
				}
			}
			catch (JsonSyntaxException e) {
				throw new SensorizerException("Invalid JSON", e);
			}
		}
		
		else if (!Utils.isEmpty(cmd) && cmd.startsWith("/sensorizer/devices/config/metadata")) {
			// Matches any command starting with this path and treats the payload as metadata JSON.
			saveDeviceMetadata(tokens[1]);
		}
		else if ("/sensorizer/devices/config/create".equals(cmd) || "/sensorizer/devices/config/update".equals(cmd)) {
			String json = tokens[1];
			try {
				// An array replaces the config, and an object starting with {"name" is parsed as
				// one SensorInput and sent to the device. Any other payload is ignored.
				if (json.startsWith("[")) {
					Debug.verbose("Config saved " + json);
					host.loadConfigJson(json);
				}
				else if (json.startsWith("{\"name\"")) {
					Debug.verbose("Config sent to device " + json);
					SensorInput input = GsonCreator.getGson(true).fromJson(json, SensorInput.class);
					// just send configuration to device
					host.configureInput(input);
				}
			}
			catch (JsonSyntaxException e) {
				throw new SensorizerException("Invalid JSON", e);
			}
		}
	}

	private void saveDeviceMetadata(String json) throws SensorizerException {
		if (Utils.isEmpty(json)) {
			throw new SensorizerException("saveDeviceMetadata: Invalid JSON");
		}
		
		host.loadDeviceConfigJson(json);
	}
	
	private void sendSamples(String requestId) {
		sendEvent("samples", host.getSamplesJson(), requestId);
	}
	

	private void sendMidiInputs(String requestId) {
		
		// Indexes each serial port name by itself, giving a JSON object such as {"COM3":"COM3"};
		// Guava's uniqueIndex throws if a name repeats.
		ImmutableMap<String, String> serialPorts = Maps.uniqueIndex(Arrays.asList(host.getDeviceFactory().getSerialPorts()), new Function<String, String>() {
			@Override
			public String apply(String port) {
				return toKey(port);
			}
			
			public String toKey(String port) {
				return port;
			}
		});
		
		String json = GsonCreator.getSerializer(false).toJson(serialPorts);
		
		sendEvent("midiInputDevices", json, requestId);
	}

	private void savePreset(String filename, String requestId) {
		
		try {
			host.saveAsPreset(filename);
			
			sendEvent("saved", "true", requestId);
		} catch (SensorizerException e) {
			sendError(requestId, "Error saving preset file.", e);
		}
	}
	
	protected void savePresetJson(String presetJson) {
		host.loadSensorInputsJson(presetJson);
	}
	
	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		super.onOpen(conn, handshake);
		
		// Gives the newly opened client the current connected state.
		setConnectedState(isConnected);
	}
	
	public void broadcastPreset() {
		sendPreset(null);
	}
	
	private void sendPreset(String requestId) {
		final String presetJson = host.getPresetJson();
		
		// insert connected bool into presetJson object
		String json = presetJson.substring(0, presetJson.length() - 1);
		json += "," + connectedJson() + deviceMetadataJson() + "}";
		
		Debug.verbose("Sending preset: " + json);
		
		sendJson(json, requestId);
	}
	
	public void sendJson(String json, String requestId) {
		// append requestId to json if it exists
		if (requestId != null) {
			// Uses the same brace trick, so sendEvent("saved", "true", "r1") yields {"saved":true,
			// "requestId": "r1"}.
			json = json.substring(0, json.length() - 1) + ", \"requestId\": \"" + requestId + "\"}";
		}
		
		sendRaw(json);
	}
	
	public void sendEvent(String eventName, String jsonArray, String requestId) {
		// jsonArray is inserted as-is, so it must already be valid JSON, such as an array, a
		// quoted string or a literal.
		String json = "{\"" + eventName + "\":" + jsonArray + "}";
		
		sendJson(json, requestId);
	}

	private void sendDeviceList(final String requestId) {
		
		// Replies asynchronously when the scan ends; a scan error still answers with an empty
		// list, so the request always gets a reply.
		host.getDeviceFactory().addScanListener(new DeviceFactory.ArduinoScanListener() {
			@Override
			public void onDevicesFound(List<DeviceFactory.ArduinoDeviceInfo> foundDevices) {
				
				DeviceFactory.ArduinoDeviceInfo[] devices = foundDevices.toArray(new DeviceFactory.ArduinoDeviceInfo[0]);
				
				String deviceJson = GsonCreator.getSerializer(false).toJson(devices);
				
				sendEvent("devices", deviceJson, requestId);
			}
			@Override
			public void onScanError(Exception error) {
				Debug.errorWithCause("Could not retreive list of devices.", error);
				sendEvent("devices", "[]", requestId);
			}
		});
	}
	
	public void sendPresetList(String requestId) {
		try {
			// Only runtime exceptions are caught and reported.
			sendEvent("presets", host.getPresetsList(), requestId);
		} catch (RuntimeException e) {
			sendError(requestId, "Failed to open presets file: ", e);
		}
	}
	
	public void loadPreset(final String filename, String requestId) {
		try {
			// Any failure is reported to the client and not rethrown.
			host.loadPresetByName(filename);
		}
		catch (Exception e) {
			sendError(requestId, "Failed to load preset file " + filename, e);
		}
	}
	
	public void setConnectedState(boolean isConnected) {
		this.isConnected = isConnected;
		
		String msg = "{" + connectedJson() + "}";
		
		sendRaw(msg);
	}
	
	private String connectedJson() {
		return "\"isConnected\":" + (isConnected ? "true" : "false");
	}
	
	private String deviceMetadataJson() {
		String json;
		try {
			// If the host cannot supply metadata, the field is left out and the preset is sent
			// without it.
			json = ",\"deviceMetadata\":" + host.getDeviceConfigJson();
		} catch (SensorizerException e) {
			Debug.errorWithCause("Failed to get device config metadata.", e);
			json = "";
		}
		
		return json;
	}
	
	public void sendError(String requestId, String msg, Throwable t) {
		Debug.errorWithCause(msg, t);
		
		// Without a requestId the message goes out as a toast; with one, it goes as an "error"
		// event tied to that request.
		if (Utils.isEmpty(requestId)) {
			sendToast(msg);
		}
		else {
			sendEvent("error", "\"" + Utils.escapeJson(msg) + "\"", requestId);
		}
	}
	
	public void sendToast(String msg) {
		sendRaw("{\"toast\":{\"msg\":\"" + Utils.escapeJson(msg) + "\"}}");
	}

	/**
	 * Added handlers run before the built-in commands, so they can take over any of them.
	 */
	public void addRequestHandler(RequestHandler handler) {
		requestHandlers.add(handler);
	}
	
	public static interface RequestHandler {
		/**
		 * @param in - the original message
		 * @param tokens - tokenized message
		 * @param cmd - the first token
		 * @return true if the request was handled; false otherwise.
		 */
		boolean handle(String in, String[] tokens, String cmd);
	}
}
