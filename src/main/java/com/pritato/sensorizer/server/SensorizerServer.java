/*
 * Holds one preset: the input list read from JSON, the config inputs reported by the device, and
 * descriptive metadata, and turns live device readings into WebSockets messages. After Gson builds
 * an instance, init must run to fill null slots, give each input output and config listeners, and
 * subscribe to Hue scene image events; setInputs reruns it. onDeviceConnected gives each input a
 * device index and hooks it to the device, whose readings are processed, sent and flagged in
 * sensorValuesChanged. sendSensorValues drains the listeners into one JSON message when that flag
 * is set. Changes are posted on PresetsBus, which the host uses for autosave.
 */
package com.pritato.sensorizer.server;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.PresetsBus;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.devices.DeviceFactory;
import com.pritato.sensorizer.server.devices.InputOutputDevice;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageAvailableEvent;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.mappings.OutputMapping;
import com.pritato.sensorizer.server.mappings.home.PhilipsHueMapping;
import com.pritato.sensorizer.server.utils.Metro;
import com.pritato.sensorizer.server.utils.RxUtils;
import com.pritato.sensorizer.server.utils.Utils;
import com.pritato.sensorizer.server.web.SensorMessage;
import com.pritato.sensorizer.server.web.SensorizerWebSocketsServer;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * A preset configuration. Maintains a list of SensorInput objects and which output
 * mappings they are currently connected to.
 */
public class SensorizerServer extends SaveablePreset implements Disposable {

    // Store this as static, since the DeviceFactory is global to all presets,
    // but we need convenient access to it.
    private static DeviceFactory deviceFactory;

    /**
     * Copy-on-write lists let sendSensorValues iterate while init clears and refills them.
     */
    private CopyOnWriteArrayList<SensorOutputListener> outputListeners = new CopyOnWriteArrayList<SensorOutputListener>();
    /**
     * One listener per input, fed by addMapping on the input itself; its values go out as
     * "sensorValues", while outputListeners feed "sensorOutputValues".
     */
    private CopyOnWriteArrayList<SensorOutputListener> configOutputListeners = new CopyOnWriteArrayList<SensorOutputListener>();

    /**
     * Guards sensorInputs, which setInputs replaces, so every thread locks the same object.
     */
    private final Object inputsLock = new Object[0];

    @Expose
    protected SensorInput[] sensorInputs = new SensorInput[0];
    /**
     * Replaced wholesale by setConfigInputs; init and the listeners never read this array.
     */
    @Expose
    protected SensorInput[] sensorConfigInputs = new SensorInput[0];

    private Metro metro = new Metro(20);

    /**
     * Starts true so the first eligible send goes out even before any input arrives.
     */
    protected AtomicBoolean sensorValuesChanged = new AtomicBoolean(true);
    private SensorizerWebSocketsServer webSocketsServer;


    @Expose
    private Author author;
    @Expose
    private String description;
    @Expose
    private OnboardingSlide[] onboardingSlides;
    @Expose
    private String[] categories;
    @Expose
    private String[] platforms;
    @Expose
    private String name;
    @Expose
    private String url;
    @Expose
    private String thumbnailUrl;

    private Subscription hueImageSubscription;


    public SensorizerServer() {

    }


    public static DeviceFactory getDeviceFactory() {
        return deviceFactory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String[] getCategories() {
        return categories;
    }

    public String[] getPlatforms() {
        return platforms;
    }

    public SensorInput[] getSensorInputs() {
        return sensorInputs;
    }

    /**
     * Only swaps the array; no listeners are rebuilt and the device is not reattached.
     */
    public void setConfigInputs(SensorInput[] sensorInputs) {
        synchronized (sensorConfigInputs) {
            sensorConfigInputs = sensorInputs;
        }
    }

    /**
     * Reruns init so listeners are rebuilt for the new array, then attaches the device to the new
     * inputs.
     */
    public void setInputs(SensorInput[] sensorInputs, InputOutputDevice device) {
        synchronized (inputsLock) {
            this.sensorInputs = sensorInputs;

            init(deviceFactory, webSocketsServer);

            attachDevice(device);
        }
    }

    /**
     * GSON doesn't support a constructor injection, so we'll inject the deviceFactory
     * during object initialization.
     */
    public void init(DeviceFactory deviceFactory, SensorizerWebSocketsServer webSocketsServer) {
        // Static, so the most recent init sets the factory every preset sees.
        SensorizerServer.deviceFactory = deviceFactory;
        this.webSocketsServer = webSocketsServer;

        synchronized (inputsLock) {
            outputListeners.clear();
            configOutputListeners.clear();

            for (int i = 0; i < sensorInputs.length; i++) {

                // if the object was missing from the config, we attempted to read in an instance in a null slot
                if (sensorInputs[i] == null) {
                    // A missing slot becomes a default input named "QuateRel" whose device index
                    // is its slot number.
                    sensorInputs[i] = new SensorInput();
                    sensorInputs[i].setDeviceName("QuateRel");
                    sensorInputs[i].setDeviceInputIdx(i);
                }

                if (sensorInputs[i].getName() == null) {
                    // Unnamed inputs are named from their device index, so a slot holding index 5
                    // becomes "Input 5".
                    sensorInputs[i].setName("Input " + sensorInputs[i].getDeviceInputIdx());
                }

                initInput(i);
            }
        }

        subscribeToHueImages();
    }

    /**
     * Expects sensorInputs[inputIdx] non-null and, after its init, at least one SensorOutput,
     * since output 0 is read directly.
     */
    protected void initInput(int inputIdx) {
        synchronized (inputsLock) {
            sensorInputs[inputIdx].init();

            SensorOutput[] sensorOutputs = sensorInputs[inputIdx].sensorOutputs;

            // Only output 0 gets a listener, and its channel is (inputIdx, 0).
            for (int j = 0; j < 1; j++) {

                SensorOutputListener outputListener = new SensorOutputListener(inputIdx, j);
                sensorOutputs[j].addOutputListener(outputListener);
                outputListeners.add(outputListener);
            }

            // A second listener on the same channel receives the input's value through addMapping.
            SensorOutputListener configOutputListener = new SensorOutputListener(inputIdx, 0);
            sensorInputs[inputIdx].addMapping(configOutputListener);
            configOutputListeners.add(configOutputListener);
        }
    }

    public void dispose() {
        if (hueImageSubscription != null) {
            hueImageSubscription.unsubscribe();
            hueImageSubscription = null;
        }
    }

    public void loadConfigJson(String json) {
        SensorInput[] inputs = GsonCreator.createGson(true).fromJson(json, SensorInput[].class);
        setConfigInputs(inputs);
    }

    public String toJson() {
        return toJsonString(false);
    }

    public String toJsonString(boolean prettyPrint) {
        return GsonCreator.createFormattedGson(true, prettyPrint).toJson(this);
    }

    /**
     * A null device is ignored; otherwise the device is started before any input listener is added
     * to it.
     */
    private void attachDevice(InputDevice device) {
        if (device != null) {
            device.start();

            synchronized (inputsLock) {
                for (int i = 0; i < sensorInputs.length; i++) {
                    final SensorInput sensorInput = sensorInputs[i];
                    attachInput(sensorInput, device);
                }
            }
        }
    }

    protected void attachInput(final SensorInput sensorInput, InputDevice device) {
        // The index is captured now, so changing the input's device index later does not move this
        // listener to another channel.
        final int inputIdx = sensorInput.getDeviceInputIdx();
        device.addInputListener(new InputDevice.InputListener() {
            @Override
            public void onInput(int deviceInputIdx, float value) {
                if (deviceInputIdx == inputIdx) {
                    sensorInput.process(value);
                    sensorInput.send();

                    // Sets the flag for sendSensorValues, which clears it when it sends.
                    sensorValuesChanged.set(true);
                }
            }
        });
    }

    public void sendSensorValues() {
        // Returns whenever metro.tick() yields 0, so sending is paced by the Metro no matter how
        // often this is called.
        if (metro.tick() == 0) {
            return;
        }

        // compareAndSet clears the flag as it reads it, so a change that arrives during the loops
        // below is sent on the next call instead of being lost.
        if (sensorValuesChanged.compareAndSet(true, false)) {
            SensorMessage sensorValuesMessage = new SensorMessage();
            SensorMessage sensorOutputValuesMessage = new SensorMessage();

            for (SensorOutputListener outputListener : outputListeners) {
                double value = outputListener.consume();

                sensorOutputValuesMessage.addValue(outputListener.channelStart, value);
            }


            for (SensorOutputListener outputListener : configOutputListeners) {
                double value = outputListener.consume();

                sensorValuesMessage.addValue(outputListener.channelStart, value);
            }

            // Joins both messages into one object of the form
            // {"sensorValues":...,"sensorOutputValues":...}.
            String message = "{\"sensorValues\":" + sensorValuesMessage.getMessage()
                    + ",\"sensorOutputValues\":" + sensorOutputValuesMessage.getMessage() + "}";

            if (!Utils.isEmpty(message)) {
                try {
                    // Send failures are logged and not rethrown; the changed flag is already
                    // cleared, so these values wait for the next change.
                    webSocketsServer.sendRaw(message);
                } catch (Exception e) {
                    Debug.errorWithCause("Failed to send sensor data over websockets.", e);
                }
            }
        }
    }

    public void onDeviceConnected(InputDevice device) {
        prepareInputsAndAttach(device);
    }

    /**
     * Inputs with a negative device index take their slot number, so slot 3 holding -1 becomes 3.
     * Slots must be non-null, which init ensures.
     */
    private void prepareInputsAndAttach(InputDevice device) {
        synchronized (inputsLock) {
            for (int i = 0; i < sensorInputs.length; i++) {

                SensorInput sensorInput = sensorInputs[i];

                // The index is only filled in when negative; a zero or positive device index from
                // the preset is kept.
                if (sensorInput.getDeviceInputIdx() < 0) {
                    sensorInput.setDeviceInputIdx(i);
                }
            }
        }

        // Runs outside inputsLock here; attachDevice takes it again itself.
        attachDevice(device);
    }

    public Observable<OutputMapping> getOutputMappings() {
        // Flattens every mapping of every output of every input into one stream, in array order.
        return Observable.from(sensorInputs)
                .flatMap(new Func1<SensorInput, Observable<OutputMapping>>() {
                    @Override
                    public Observable<OutputMapping> call(SensorInput sensorInput) {
                        return outputMappingsOf(sensorInput);
                    }
                });
    }

    public static Observable<OutputMapping> outputMappingsOf(final SensorInput sensorInput) {
        return Observable.create(new Observable.OnSubscribe<OutputMapping>() {
            @Override
            public void call(Subscriber<? super OutputMapping> subscriber) {
                SensorOutput[] sensorOutputs = sensorInput.sensorOutputs;

                // Inputs without outputs, and outputs without mappings, emit nothing; the stream
                // still completes.
                if (sensorOutputs != null && sensorOutputs.length > 0) {

                    for (SensorOutput sensorOutput : sensorOutputs) {
                        if (sensorOutput.outputMappings != null) {
                            for (OutputMapping outputMapping : sensorOutput.outputMappings) {
                                subscriber.onNext(outputMapping);

                            }
                        }
                    }
                }

                subscriber.onCompleted();
            }
        });
    }

    public interface DeviceConnectionListener {
        void onConnect(InputDevice device);
        void onDisconnect();
    }

    private void subscribeToHueImages() {
        // init reruns on setInputs; an earlier subscription would go on posting this preset
        dispose();
        hueImageSubscription = UIEventBus.getInstance()
                .ofType(HueSceneImageAvailableEvent.class)
                .subscribe(new Action1<HueSceneImageAvailableEvent>() {
                    @Override
                    public void call(final HueSceneImageAvailableEvent event) {
                        // Holds inputsLock so the inputs cannot be replaced by setInputs while
                        // mappings are scanned.
                        synchronized (inputsLock) {
                            getOutputMappings()
                                    .filter(new Func1<OutputMapping, Boolean>() {
                                        @Override
                                        public Boolean call(OutputMapping outputMapping) {
                                            return outputMapping instanceof PhilipsHueMapping;
                                        }
                                    })
                                    .cast(PhilipsHueMapping.class)
                                    .subscribe(new Action1<PhilipsHueMapping>() {
                                        @Override
                                        public void call(final PhilipsHueMapping philipsHueOutput) {
                                            // See if we can match this philips output to some from our source
                                            for (final HueScene scene : event.getScenes()) {
                                                // Each Hue mapping takes the first event scene equal
                                                // to its own, replacing it with the event's
                                                // instance.
                                                if (scene.equals(philipsHueOutput.getScene())) {
                                                    philipsHueOutput.setScene(scene);
                                                    break;
                                                }
                                            }
                                        }
                                    }, new RxUtils.ErrorLogger("SensorizerServer", "Error receving HueSceneImage"), new Action0() {
                                        @Override
                                        public void call() {
                                            // The completion runs only after every mapping has
                                            // been checked, so the preset is posted to PresetsBus
                                            // once per event.
                                            Debug.logTaggedInfo("SensorizerServer", "Updated preset with new HueSceneImages");
                                            // after all the scene images have been notified, try broadcasting
                                            PresetsBus.getInstance().post(SensorizerServer.this);
                                        }
                                    });
                        }
                    }
                });
    }
}
