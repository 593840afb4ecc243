/*
 * Owns the current preset (a SensorizerServer), the WebSockets server and the connected
 * InputOutputDevice, and keeps them wired together as presets are loaded and devices come and go.
 * setup loads the last saved preset through loadPreset and setServer, mirrors device connection
 * state to the WebSockets server, and starts a debounced autosave fed by PresetsBus. Connecting
 * and disconnecting are serialized on deviceLock. A device dropping out or a scan finding a device
 * only sets a flag (deviceDisconnected, pendingDeviceInfo); resetConnections acts on those flags
 * when the browser reconnects. The injected fields must be set before setup runs.
 */
package com.pritato.sensorizer.server;

import com.google.gson.Gson;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.devices.SensorizerFileManager;
import com.pritato.sensorizer.eventbus.PresetsBus;
import com.pritato.sensorizer.server.devices.DeviceFactory;
import com.pritato.sensorizer.server.devices.DisconnectableDevice;
import com.pritato.sensorizer.server.devices.InputOutputDevice;
import com.pritato.sensorizer.server.devices.config.SensorConfig;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.utils.Utils;
import com.pritato.sensorizer.server.web.HomeAutomationSensorizerWebSocketsServer;
import com.pritato.sensorizer.server.web.SensorizerWebSocketsServer;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Handles all host, socket, and device communication with the web client.
 * This class ties the rest of the objects together.
 * Members of this class still need to be injected.
 */
public class SensorizerHost implements Disposable {


    protected @Inject DeviceFactory deviceFactory;
    protected @Inject
    SensorizerFileManager fileManager;
    /**
     * Passed exceptions by reportError; nothing in this class assigns it, so reportError does
     * nothing while it stays null.
     */
    private WebSocketErrorListener errorListener;
    protected SensorizerServer server;
    protected SensorizerWebSocketsServer webSocketsServer;
    protected InputOutputDevice device;
    /**
     * Built in connectDevice for the connected device and cleared in disconnect, so a null value
     * means no device; the config methods below throw or log in that case.
     */
    private SensorConfig sensorConfig;
    private DeviceConnectionListenerDelegate connectionListenerDelegate
            = new DeviceConnectionListenerDelegate();
    private Subscription autoSaveSubscription;
    /**
     * Set by the device's disconnect callback and cleared by resetConnections, so only one browser
     * reconnect runs the disconnect-and-rescan step.
     */
    protected AtomicBoolean deviceDisconnected = new AtomicBoolean(false);
    /**
     * First device found by an autoconnect scan, waiting for resetConnections to connect it;
     * getAndSet(null) there makes each found device connect at most once.
     */
    protected AtomicReference<DeviceFactory.ArduinoDeviceInfo> pendingDeviceInfo = new AtomicReference<>(null);

    /**
     * Port handed to the WebSockets server when startWebSocketsServer first creates it.
     */
    public static int defaultPort = 8887;

    public SensorInput[] getSensorInputs() {
        return server.getSensorInputs();
    }

    public String getPresetJson() {
        return server.toJson();
    }

    public DeviceFactory getDeviceFactory() {
        return deviceFactory;
    }

    public void addConnectionListener(SensorizerServer.DeviceConnectionListener listener) {
        connectionListenerDelegate.addListener(listener);
    }

    public @Inject SensorizerHost() {
    }

    public SensorizerWebSocketsServer getWebSocketsServer() {
        return webSocketsServer;
    }

    /**
     * Serializes autosave writes of current-preset.js so two debounced saves never write the file
     * at once.
     */
    private Object[] presetLock = new Object[0];

    /**
     * Saves whichever preset was posted last, once PresetsBus has been quiet for 10 seconds; for
     * example, posts at 0 s, 3 s and 5 s give one save at about 15 s. Failures are logged and do
     * not end the subscription.
     */
    protected void startAutoSave() {
        autoSaveSubscription = PresetsBus.getInstance().asObservable()
                .debounce(10, TimeUnit.SECONDS)
                .subscribe(new Action1<SensorizerServer>() {
                    @Override
                    public void call(SensorizerServer sensorizerServer) {
                        if (sensorizerServer != null) {
                            Debug.logTaggedInfo("SensorizerHost", "Saving current preset to disk");
                            try {
                                synchronized (presetLock) {
                                    savePresetFile(sensorizerServer, "current-preset.js");
                                }
                            } catch (SensorizerException e) {
                                Debug.logTaggedErrorWithCause("SensorizerHost", "Failed to remember current preset", e);
                            }
                        }
                    }
                });
    }

    /**
     * Call this at startup.
     */
    public void setup() {
        Debug.logLevel = 2;

        // Runs before the connection listener is added, so the preset exists before any device
        // callbacks can reach it.
        loadCurrentPreset();

        addConnectionListener(new SensorizerServer.DeviceConnectionListener() {
            @Override
            public void onConnect(InputDevice device) {
                if (webSocketsServer != null) {
                    webSocketsServer.setConnectedState(true);
                }
            }

            @Override
            public void onDisconnect() {
                if (webSocketsServer != null) {
                    webSocketsServer.setConnectedState(false);
                }
            }
        });

        // Started last, so the preset posted by setServer during loadCurrentPreset, if still
        // pending, is saved once the 10 second quiet period passes.
        startAutoSave();
    }

    /**
     * Load the last known preset.
     */
    protected void loadCurrentPreset() {
        try {
            // Prefers the autosaved current-preset.js and falls back to the default preset when it
            // is missing.
            File file = fileManager.getDataFile("current-preset.js");
            if (!file.exists()) {
                file = fileManager.getDefaultPresetFile();
            }
            loadPreset(file);
        } catch (Exception e) {
            // Any failure, including a missing or unparsable default preset, leaves the host with
            // an empty SensorizerServer so server is never null after setup.
            Debug.errorWithCause("Failed to load preset file.", e);
            setServer(new SensorizerServer());
        }
    }

    protected void loadPreset(File file) throws SensorizerException {
        Debug.log(0, "Loading preset from " + file.getAbsolutePath());

        try {
            // The parsed preset replaces the current one through setServer, which also reattaches
            // the device and posts the preset for autosave.
            setServer(GsonCreator.fromJsonFile(file, SensorizerServer.class, true));
        } catch (IOException e) {
            throw new SensorizerException("Failed to load presets file.", e);
        }
    }

    public String getSamplesJson() {
        return Utils.normalize(fileManager.getSamplesJson());
    }

    public String getPresetsList() {
        return Utils.normalize(fileManager.getPresetsJson());
    }

    /**
     * Rejects null or empty names and anything holding a path separator, dot or colon, so the name
     * can only refer to a plain file inside the data or presets directory.
     */
    private boolean isValidFilename(String filename) {
        return !Utils.isEmpty(filename) && !filename.contains("/")
                && !filename.contains("\\")
                && !filename.contains(".")
                && !filename.contains(":");
    }

    public void loadPresetByName(String filename) throws SensorizerException {
        // Drops everything from the first dot onward, so "party.js" becomes "party" and ".js"
        // becomes "" (then rejected as invalid).
        filename = filename.replaceAll("\\..*", "");

        if (!isValidFilename(filename)) {
            throw new SensorizerException("Invalid filename.");
        }

        // The stripped name gets ".js" back, so "party.js" and "party" both load party.js.
        File file = fileManager.getDataFile(filename + ".js");
        if (!file.exists()) {
            throw new SensorizerException("Preset file not found.");
        }

        loadPreset(file);
    }

    public void saveAsPreset(String filename) throws SensorizerException {
        if (!isValidFilename(filename)) {
            throw new SensorizerException("Invalid filename.");
        }

        // Unlike loadPresetByName no extension is stripped, so "party.js" is rejected here by
        // isValidFilename.
        String jsFilename = filename + ".js";

        // The name and url are written into the preset itself before saving, so the saved JSON
        // points at its own file.
        server.setName(filename);
        server.setUrl(jsFilename);

        savePresetFile(server, jsFilename);
    }

    /**
     * Shared by autosave and saveAsPreset; serializes with pretty printing and wraps any
     * IOException in SensorizerException.
     */
    private void savePresetFile(SensorizerServer sensorizerServer, String filename) throws SensorizerException {
        if (sensorizerServer == null) {
            throw new SensorizerException("Server not loaded.");
        }

        String content = sensorizerServer.toJsonString(true);

        try {
            fileManager.saveFile(fileManager.getPresetsPath(), filename, content);
        } catch (IOException e) {
            throw new SensorizerException("Error writing file " + filename, e);
        }
    }

    /**
     * Call this when the browser reconnects.
     */
    public void resetConnections() {
        // Pushes the latest sensor values and all outputs to the newly connected browser first.
        server.sendSensorValues();
        OutputDeviceFactory.sendAll();

        // Only runs when the device dropped out since the last reconnect: tears down the old
        // device and begins scanning.
        if (deviceDisconnected.compareAndSet(true, false)) {
            disconnect();
            startAutoConnect();
        }

        // A device found by an earlier scan is connected now, while holding deviceLock so it
        // cannot overlap another connect or disconnect.
        DeviceFactory.ArduinoDeviceInfo info = pendingDeviceInfo.getAndSet(null);
        if (info != null) {
            String address = info.getAddress();
            synchronized (deviceLock) {
                connectToDevice(address);
            }
        }
    }

    public interface WebSocketErrorListener {
        void onError(Exception e);
    }

    /**
     * Ensures the WebSockets server is running before the new preset is initialized with it; a
     * start failure is only logged, and the preset still replaces the old one.
     */
    protected void setServer(SensorizerServer server) {
        try {
            startWebSocketsServer();
        } catch (UnknownHostException e) {
            Debug.errorWithCause("Failed to start WebSockets server: ", e);
        }

        // Disposing the old preset cancels its Hue image subscription so it stops posting itself
        // to PresetsBus.
        if (this.server != null) {
            this.server.dispose();
        }
        
        this.server = server;
        this.server.init(deviceFactory, webSocketsServer);

        // A device that is already connected is handed to the new preset, so loading a preset does
        // not drop the device.
        if (device != null) {
            this.server.onDeviceConnected(device);
        }
        if (sensorConfig != null) {
            this.server.setConfigInputs(sensorConfig.getSensorInputs());
        }

        // Posting the new preset triggers the debounced autosave and any other PresetsBus
        // subscribers.
        PresetsBus.getInstance().post(this.server);
    }

    public void loadSensorInputsJson(String json) {
        Gson gson = GsonCreator.createGson(true);
        // Replaces the preset's inputs from browser JSON and reattaches the current device, which
        // may be null, to them.
        server.setInputs(gson.fromJson(json, SensorInput[].class), device);

        PresetsBus.getInstance().post(server);
    }

    /**
     * Creates the server only once and starts it only if not already started, so repeated
     * setServer calls reuse it.
     */
    private void startWebSocketsServer() throws UnknownHostException {
        if (webSocketsServer == null) {
            webSocketsServer = new HomeAutomationSensorizerWebSocketsServer(defaultPort);
        }
        if (!webSocketsServer.isStarted()) {
            webSocketsServer.startServer(this);
        }
    }

    /**
     * Stops scanning and releases the device before disposing the preset and WebSockets server;
     * autosave is cancelled last.
     */
    public void dispose() {
        stopAutoConnect();
        disconnect();

        if (server != null) {
            server.dispose();
        }

        if (webSocketsServer != null) {
            try {
                webSocketsServer.stop();
            } catch (IOException e) {
                Debug.errorWithCause("Failed to stop websever.", e);
            } catch (InterruptedException e) {
                Debug.errorWithCause("Failed to stop websever.", e);
            } finally {
                // The field is cleared even when stop fails, so a later setServer creates a fresh
                // server.
                webSocketsServer = null;
            }
        }

        if (autoSaveSubscription != null) {
            autoSaveSubscription.unsubscribe();
        }
    }

    public void reportError(Exception e) {
        if (errorListener != null) {
            errorListener.onError(e);
        }
    }

    //
    // Devices
    //

    public void connectToDevice(String address) {
        // Builds the device object for the address and connects it, replacing any current device.
        InputOutputDevice device = deviceFactory.getInputOutputDevice(address);
        connectDevice(device);
    }

    public void connectDevice(final InputOutputDevice device) {
        // Only records the disconnect and shows the reason to the browser; cleanup waits for
        // resetConnections.
        DisconnectableDevice.OnDisconnectedListener deviceListener = new DisconnectableDevice.OnDisconnectedListener() {
            @Override
            public void onDisconnected(String reason) {
                deviceDisconnected.set(true);
                webSocketsServer.sendToast(reason);
            }
        };

        // Releases any previous device before taking deviceLock, since disconnect takes the same
        // lock itself.
        disconnect();

        synchronized (deviceLock) {
            // Stops any running scan so it cannot queue another device while this one is
            // connecting.
            stopAutoConnect();

            this.device = device;
            server.onDeviceConnected(this.device);
            connectionListenerDelegate.notifyConnected(device);
            this.device.setOnDisconnectedListener(deviceListener);

            try {
                // Waits 800 ms after wiring the device before SensorConfig is built on it; an
                // interrupt is logged and the connect goes on.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                Debug.errorWithCause("Interrupted SensorConfig's slumber", e);
            }
            // When the device reports new config inputs they are stored in the preset, broadcast
            // to the browser and posted to PresetsBus for autosave.
            sensorConfig = new SensorConfig(this.device, new SensorConfig.SensorConfigChangeListener() {
                @Override
                public void onSensorInputsChanged(SensorInput[] inputs) {
                    Debug.logTaggedInfo("SensorizerHost", "onConfigChanged " + (inputs == null ? "null" : inputs.length));
                    server.setConfigInputs(inputs);
                    webSocketsServer.broadcastPreset();

                    PresetsBus.getInstance().post(server);
                }
            });
        }
        // Seeds the preset with the config inputs SensorConfig holds at creation; later changes
        // arrive through the listener above.
        server.setConfigInputs(sensorConfig.getSensorInputs());
    }

    /**
     * Guards device and sensorConfig across connect, disconnect, autoconnect and resetConnections.
     */
    private Object deviceLock = new Object();

    /**
     * The outer null check avoids locking when nothing is connected; the inner check under the
     * lock handles a concurrent disconnect.
     */
    public void disconnect() {
        if (device != null) {
            synchronized (deviceLock) {
                if (device != null) {
                    Debug.log(0, "Disconnecting arduino...");

                    // The device is disposed and its SysEx listener cleared before the field is
                    // nulled, then listeners are told of the disconnect.
                    device.dispose();
                    device.addSysexListener(null);
                    device = null;

                    connectionListenerDelegate.notifyDisconnected();
                }

                // Cleared under the lock so config methods see no device once disconnect returns.
                sensorConfig = null;
            }
        }
    }

    /**
     * Registers a scan listener only while no device is connected; the first device found is
     * stored in pendingDeviceInfo and connected by the next resetConnections.
     */
    public void startAutoConnect() {
        Debug.logInfo("Starting autoconnect");

        if (device == null) {
            synchronized (deviceLock) {
                if (device == null) {
                    deviceFactory.addScanListener(new DeviceFactory.ArduinoScanListener() {
                        @Override
                        public void onDevicesFound(List<DeviceFactory.ArduinoDeviceInfo> devices) {
                            // An empty result leaves the scan running; a non-empty one keeps only
                            // the first device and stops scanning.
                            if (devices.size() > 0) {
                                pendingDeviceInfo.set(devices.get(0));
                                stopAutoConnect();
                            }
                        }

                        @Override
                        public void onScanError(Exception e) {
                            Debug.errorWithCause("Error starting autoconnect: ", e);
                            stopAutoConnect();
                        }
                    });
                }
            }
        }
    }

    public void stopAutoConnect() {
        Debug.logInfo("Stopping autoconnect");

        // Stopping autoconnect shuts down the DeviceFactory.
        deviceFactory.shutdown();
    }

    /**
     * The preset always takes the parsed config inputs; they are pushed to the device only when
     * one is connected.
     */
    public void loadConfigJson(String json) {
        server.loadConfigJson(json);

        if (sensorConfig != null) {
            sensorConfig.setSensorInputs(server.sensorConfigInputs);
        } else {
            Debug.error("loadConfigJson: No device connected.");
        }
    }

    /**
     * Needs a connected device; the input is synced to the device through SensorConfig.
     */
    public void configureInput(SensorInput sanitizedInput) throws SensorizerException {
        if (sensorConfig == null) {
            throw new SensorizerException("No device connected.");
        }

        sensorConfig.syncInput(sanitizedInput);
    }

    public void loadDeviceConfigJson(String json) throws SensorizerException {
        if (sensorConfig == null) {
            throw new SensorizerException("No device connected.");
        }
        sensorConfig.loadMetadataJson(json);
    }

    public String getDeviceConfigJson() throws SensorizerException {
        if (sensorConfig == null) {
            throw new SensorizerException("No device connected.");
        }

        return sensorConfig.metadataToJson();
    }

    /**
     * Lets the browser fire an input by its position in the preset's array, as if the device
     * reported a value of 1.0.
     */
    public void triggerInput(int inputIdx) {
        SensorInput[] sensorInputs = getSensorInputs();
        // Ignores indexes past the end of the array and empty slots.
        if (sensorInputs != null && inputIdx < sensorInputs.length) {
            SensorInput sensorInput = sensorInputs[inputIdx];
            if (sensorInput != null) {
                // Emulate activity on the input.
                sensorInput.process(1.0);
                sensorInput.send();
            }
        }
    }

}
