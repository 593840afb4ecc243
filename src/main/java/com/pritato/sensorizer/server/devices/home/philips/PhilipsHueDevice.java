/*
 * Wraps the Hue SDK in a reference-counted singleton that turns its listener callbacks into RxJava
 * Observables for bridge search, bridge connection and scene activation. The static setters for
 * app name, device name and image cache must be called before getInstance, and each getInstance
 * should be matched by a release; the release that brings the count to zero disposes the SDK. The
 * public calls store their Subscriber in a shared field, either accessPointSubscriber or
 * bridgeSubscriber, and start an SDK operation once the gate observable emits. The anonymous
 * PHSDKListener later completes or fails that stored subscriber and posts UI events. Each
 * successful connection saves the bridge IP and username to preferences, and
 * connectWithSavedCredentials reads them back for scene queries and activation.
 */
package com.pritato.sensorizer.server.devices.home.philips;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEvent;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.Disposable;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.devices.PreferencesStorageDevice;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageCache;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;
import com.pritato.sensorizer.server.utils.Utils;
import com.philips.lighting.hue.listener.PHSceneListener;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHBridgeSearchManager;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.hue.sdk.PHMessageType;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHHueParsingError;
import com.philips.lighting.model.PHLight;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Holds at most one pending search and one pending connect at a time, because each is kept in a
 * single field that a new request overwrites.
 */
public class PhilipsHueDevice implements Disposable {

    /**
     * Shared singleton. getInstance creates it and release clears it, with refCount tracking how
     * many callers still hold it.
     */
    private static PhilipsHueDevice instance;
    private static int refCount = 0;

    /**
     * Read only when the singleton is first built, so changing these later has no effect on an
     * instance that already exists.
     */
    private static String appName;
    private static String deviceName;
    protected static HueSceneImageCache imageCache;

    /**
     * defer rebuilds the inner just(true) for every subscriber, so by default each search or
     * connect is released at once.
     */
    protected static Observable<Boolean> bridgeGate = Observable.defer(new Func0<Observable<Boolean>>() {
        @Override
        public Observable<Boolean> call() {
            // Allow all connect requests by default.
            return Observable.just(true);
        }
    });

    public static void setAppName(String appName) {
        PhilipsHueDevice.appName = appName;
    }

    public static void setDeviceName(String deviceName) {
        PhilipsHueDevice.deviceName = deviceName;
    }

    public static void setImageCache(HueSceneImageCache imageCache) {
        PhilipsHueDevice.imageCache = imageCache;
    }

    public static HueSceneImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Each call wraps the current gate in another flatMap, so gates pile up: the result emits only
     * after the default, then every earlier gate, then the new one emits. Callers use take(1), so
     * the first value from the final gate starts the operation, and a gate that never emits means
     * searches and connects never start.
     */
    public static void setGate(final Observable<Boolean> gate) {
        bridgeGate = bridgeGate.flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean aBoolean) {
                return gate;
            }
        });
    }

    /**
     * Throws IllegalArgumentException unless all three static values are set. refCount goes up on
     * every call, including calls that reuse the existing instance, so each call counts as one
     * hold.
     */
    public static PhilipsHueDevice getInstance() {
        if (Utils.isEmpty(appName) || Utils.isEmpty(deviceName) || imageCache == null) {
            throw new IllegalArgumentException("Must set appName and deviceName and imageCache before calling PhilipsHueDevice.getInstance()");
        }

        if (instance == null) {
            instance = new PhilipsHueDevice(appName, deviceName);
        }

        refCount++;

        return instance;
    }

    /** Calls dispose() if this is the last reference */
    public static void release() {
        // Disposal happens only when the count lands exactly on zero. With two getInstance calls,
        // the first release leaves the count at 1 and the second disposes the SDK and clears the
        // instance.
        refCount--;

        if (refCount == 0 && instance != null) {
            instance.dispose();
            instance = null;
        }
    }

    // State vars
    protected Subscriber<? super PHBridge> bridgeSubscriber;
    /**
     * Created per instance in the constructor and destroyed in dispose, so it must not be used
     * after the last release.
     */
    private PHHueSDK sdk;
    private PHSDKListener sdkListener;
    /**
     * Set when a searchAccessPoints Observable is subscribed and cleared by completePendingSearch
     * once results or a final error arrive.
     */
    private Subscriber<? super PHAccessPoint> accessPointSubscriber;
    /**
     * Loaded lazily through getPreferences. Both connectWithSavedCredentials and saveCredentials
     * go through that accessor.
     */
    private PreferencesStorageDevice preferences;

    /**
     * Call {@link #setAppName(String)} and {@link #setDeviceName(String)}, then
     * {@link #getInstance()} instead
     */
    private PhilipsHueDevice(String appName, String deviceName) {
        // The app and device names must be applied before the listener is registered and before
        // any search or connect is issued.
        sdk = PHHueSDK.create();

        sdk.setAppName(appName);
        sdk.setDeviceName(deviceName);

        // All callbacks except onParsingErrors and onCacheUpdated run under lock. This keeps the
        // checks and the clearing of the shared subscriber fields from interleaving between SDK
        // callbacks.
        sdkListener = new PHSDKListenerAdapterHelper(sdk) {

            // The empty array serves only as a monitor. The completePending helpers lock it again
            // from handlers that already hold it, which Java's reentrant monitors allow.
            private final Object[] lock = {};

            // Limits the fallback search to one per pending search. It is reset only when a
            // pending search completes.
            public boolean searchRetried = false;

            @Override
            public void onParsingErrors(List<PHHueParsingError> list) {
                for (PHHueParsingError e : list) {
                    Debug.logTaggedError("PhilipsHueDevice", "ParsingError : " + e.getMessage());
                }
            }

            @Override
            public void onAccessPointsFound(List<PHAccessPoint> accessPoints) {
                synchronized (lock) {
                    super.onAccessPointsFound(accessPoints);

                    Debug.logTaggedInfo("PhilipsHueDevice", "Found " + accessPoints.size() + " access points.");

                    // These will broadcast the access points known to the SDK, not the ones we were just handed
                    if (accessPointSubscriber != null) {
                        // Emits every access point the SDK knows about and then completes the
                        // waiting subscriber, so a search Observable delivers a single batch.
                        emitAccessPoints(accessPointSubscriber);
                        completePendingSearch();
                    }

                    // Posted on every discovery, whether or not a searchAccessPoints subscriber is
                    // waiting.
                    HueBridgeFoundEvent bridgeEvent = new HueBridgeFoundEvent("Found bridge(s)", accessPoints);
                    bridgeEvent.setPriority(UIEvent.Priority.TEMPORARY_SHORT);
                    UIEventBus.getInstance().post(bridgeEvent);

                    // Autoconnect if there's only one
                    if (accessPoints.size() == 1) {
                        // Discovery alone can trigger a connection. connectToAccessPoint stores
                        // its own subscriber in bridgeSubscriber, replacing any connect subscriber
                        // that was waiting.
                        final PHAccessPoint firstPoint = accessPoints.get(0);

                        Debug.logTaggedInfo("PhilipsHueDevice", "Found exactly 1 bridge: autoconnecting");
                        connectToAccessPoint(firstPoint)
                                .doOnError(new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable cause) {
                                        Debug.logTaggedErrorWithCause("PhilipsHueDevice", "Autoconnect to " + firstPoint.getIpAddress() + " failed.", cause);
                                    }
                                })
                                .subscribe();

                    }

                }
            }

            // Completes and clears the pending search and resets searchRetried, so the next search
            // may retry again.
            private void completePendingSearch() {
                synchronized (lock) {
                    // Complete the search subscriber
                    if (accessPointSubscriber != null) {
                        accessPointSubscriber.onCompleted();
                        accessPointSubscriber = null;
                        searchRetried = false;
                    }
                }
            }

            @Override
            public void onAuthenticationRequired(PHAccessPoint accessPoint) {
                synchronized (lock) {
                    super.onAuthenticationRequired(accessPoint);

                    // Starts the link-button handshake right away. Whether the connect succeeds is
                    // reported later through onBridgeConnected or onError.
                    sdk.startPushlinkAuthentication(accessPoint);

                    HueAuthenticationRequiredEvent event = new HueAuthenticationRequiredEvent("Please push the button on your Philips Hue Bridge");
                    event.setPriority(UIEvent.Priority.TEMPORARY_LONG);
                    event.setBridgeName(accessPoint.getIpAddress());
                    UIEventBus.getInstance().post(event);

                    // The pending connect subscriber is neither completed nor failed here. It
                    // keeps waiting for the outcome of the handshake.
                    if (bridgeSubscriber != null) {
                        Debug.logTaggedError("PhilipsHueDevice", "Please push the button on your Philips Hue Bridge");
                    }
                }
            }

            @Override
            public void onBridgeConnected(PHBridge bridge, String userName) {
                synchronized (lock) {
                    super.onBridgeConnected(bridge, userName);

                    // Credentials are saved on every connection, including autoconnects and
                    // connections nobody is waiting on.
                    saveCredentials(bridge);

                    // Only show the event if someone is waiting on this connection
                    HueBridgeConnectedEvent bridgeEvent = new HueBridgeConnectedEvent("Connected to bridge", bridge);
                    // The event is PERMANENT when a connect subscriber is waiting and HIDDEN
                    // otherwise, such as after a background reconnect.
                    bridgeEvent.setPriority(bridgeSubscriber == null ? UIEvent.Priority.HIDDEN : UIEvent.Priority.PERMANENT);
                    UIEventBus.getInstance().post(bridgeEvent);

                    if (bridgeSubscriber != null) {
                        // onNext comes before completion, so the subscriber receives exactly one
                        // bridge and then completes.
                        bridgeSubscriber.onNext(bridge);
                        completePendingConnect();
                    }
                }
            }

            // Completes and clears the pending connect subscriber, which frees the slot for the
            // next connectToAccessPoint.
            private void completePendingConnect() {
                synchronized (lock) {
                    if (bridgeSubscriber != null) {
                        bridgeSubscriber.onCompleted();
                        bridgeSubscriber = null;
                    }
                }
            }

            @Override
            public void onError(int code, final String message) {
                synchronized (lock) {
                    super.onError(code, message);

                    Debug.logTaggedError("PhilipsHueDevice", "Error searching for access points: " + code + ":" + message);

                    // For code 22 the pending connect subscriber is left waiting. Any other code
                    // fails it with the SDK message and clears it.
                    if (code != 22) {
                        // Only report an error to the subscriber if one is waiting on a connection
                        if (bridgeSubscriber != null) {
                            bridgeSubscriber.onError(new HomeAutomationDeviceException(message));

                            completePendingConnect();
                        }
                    }

                    // No bridge found
                    if (code == 1157) {
                        // Retry the search once with different options
                        if (!searchRetried) {
                            // The fallback search passes different flags, (false, false, true),
                            // from startSearch's (true, true). Its results come back through
                            // onAccessPointsFound or through another onError.
                            sdk = PHHueSDK.getInstance();
                            PHBridgeSearchManager searchManager = (PHBridgeSearchManager) sdk.getSDKService((byte) 1);
                            searchManager.search(false, false, true);

                            // When a second 1157 arrives for the same pending search, the else
                            // branch gives up instead of searching again.
                            searchRetried = true;
                        } else {
                            // The UI event is posted even when no search subscriber is waiting,
                            // for example after a search started by an earlier subscriber.
                            HueEvent event = new HueEvent("No bridges found.");
                            event.setPriority(UIEvent.Priority.TEMPORARY_LONG);
                            event.setDescription("(" + code + "): " + message);
                            UIEventBus.getInstance().post(event);

                            // On this path a 1157 fails both the pending connect, through the
                            // branch above, and the pending search.
                            if (accessPointSubscriber != null) {
                                accessPointSubscriber.onError(new HomeAutomationDeviceException("Error " + code + " finding bridge:" + message));

                                completePendingSearch();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCacheUpdated(List<Integer> messageTypes, PHBridge bridge) {
                // Not synchronized, because it touches neither subscriber field.
                super.onCacheUpdated(messageTypes, bridge);

                // Only light cache changes are forwarded. They go to HueBridgeEventBus rather than
                // UIEventBus.
                if (messageTypes.contains(PHMessageType.LIGHTS_CACHE_UPDATED)) {
                    HueEvent event = new HueEvent("EVENT_TYPE_CACHE_UPDATED");
                    HueBridgeEventBus.getInstance().post(event);
                }
            }

            /**
             * Send the Hue Bridge authentication info to our storage device
             *
             * @param bridge
             */
            protected void saveCredentials(PHBridge bridge) {
                // Takes the IP and username from the bridge's cached configuration. A failed
                // commit is only logged, so the connection itself still goes ahead.
                Debug.logTaggedInfo("PhilipsHueDevice", "Saving login credentials");
                PreferencesStorageDevice prefs = getPreferences();

                PHBridgeConfiguration config = bridge.getResourceCache().getBridgeConfiguration();
                prefs.putString("PREF_HUE_LOGIN_KEY_IP", config.getIpAddress());
                prefs.putString("PREF_HUE_LOGIN_KEY_USER", config.getUsername());

                try {
                    prefs.commit();
                } catch (IOException e) {
                    Debug.logTaggedErrorWithCause("PhilipsHueDevice", "Failed to save login credentials", e);
                }
            }

        };

        sdk.getNotificationManager().registerSDKListener(sdkListener);
    }

    // ---------------- Public API ------------------

    /** Search for a local Bridge. */
    public Observable<PHAccessPoint> searchAccessPoints() {
        // The Observable is cold: nothing is searched until it is subscribed, and each
        // subscription replaces accessPointSubscriber.
        return Observable.create(new Observable.OnSubscribe<PHAccessPoint>() {
            @Override
            public void call(final Subscriber<? super PHAccessPoint> subscriber) {
                accessPointSubscriber = subscriber;

                // Wait for the gate before searching
                bridgeGate.take(1)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean gatePulled) {
                                // Results arrive asynchronously through onAccessPointsFound, or
                                // through onError when no bridge is found.
                                startSearch();
                            }
                        });
            }
        });
    }

    /**
     * Emits one bridge and completes, or errors. The already-connected path completes
     * synchronously, while the other path completes through the listener callbacks.
     */
    public Observable<PHBridge> connectToAccessPoint(final PHAccessPoint accessPoint) {
        return Observable.create(new Observable.OnSubscribe<PHBridge>() {
            @Override
            public void call(final Subscriber<? super PHBridge> bridgeSubscriber) {
                // See if already connected
                PHBridge bridge = sdk.getSelectedBridge();
                if (sdk.isAccessPointConnected(accessPoint) && bridge != null &&
                        bridge.getResourceCache().getBridgeConfiguration().getIpAddress().equalsIgnoreCase(accessPoint.getIpAddress()))
                {
                    HueBridgeConnectedEvent event = new HueBridgeConnectedEvent("Connected to bridge", bridge);
                    event.setPriority(UIEvent.Priority.HIDDEN);
                    UIEventBus.getInstance().post(event);

                    bridgeSubscriber.onNext(bridge);
                    bridgeSubscriber.onCompleted();
                } else {
                    // The listener reports the connection result to this subscriber
                    PhilipsHueDevice.this.bridgeSubscriber = bridgeSubscriber;

                    // Disconnect the currently selected bridge first
                    if (bridge != null) {
                        // Heartbeat is disabled before disconnecting the old bridge, so only the
                        // newly connected bridge is polled.
                        PhilipsHueDevice.this.sdk.disableHeartbeat(bridge);
                        PhilipsHueDevice.this.sdk.disconnect(bridge);
                    }

                    // Wait for the gate before connecting
                    bridgeGate.take(1)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean gatePulled) {
                                    // Any result, whether onBridgeConnected,
                                    // onAuthenticationRequired or onError, reaches the stored
                                    // bridgeSubscriber through the listener.
                                    sdk.connect(accessPoint);
                                }
                            });
                }

            }
        });
    }

    /** Connects to the bridge using the saved IP address and username. */
    public Observable<PHBridge> connectWithSavedCredentials() {
        // When no IP was ever saved, connectToBridge turns the empty value into an
        // authentication-required error.
        PreferencesStorageDevice preferences = getPreferences();

        String ip = preferences.getString("PREF_HUE_LOGIN_KEY_IP");
        String username = preferences.getString("PREF_HUE_LOGIN_KEY_USER");

        return connectToBridge(ip, username);
    }

    private PreferencesStorageDevice getPreferences() {
        if (preferences == null) {
            // Uses the storage named "hue", which saveCredentials writes to as well.
            preferences = SensorizerServer.getDeviceFactory().getPreferencesStorage("hue");
        }

        return preferences;
    }

    public Observable<PHBridge> connectToBridge(String ip, String username) {
        // Fails fast without touching the SDK, so callers can tell that a bridge must be found and
        // paired first.
        if (Utils.isEmpty(ip)) {
            return Observable.error(new HomeAutomationDeviceAuthenticationRequiredException());
        }

        // The access point is built by hand, so connectToAccessPoint compares only its IP with the
        // selected bridge.
        PHAccessPoint accessPoint = new PHAccessPoint();
        accessPoint.setIpAddress(ip);

        if (!Utils.isEmpty(ip)) {
            accessPoint.setUsername(username);
        }

        return connectToAccessPoint(accessPoint);
    }

    /** Gets all the scenes of the saved bridge that are not off. */
    public Observable<HueScene> getActiveScenes() {
        // Errors from the connection pass straight through. On success every cached scene is
        // mapped through the image cache, and scenes whose isOff is true are dropped.
        return connectWithSavedCredentials()
                .flatMap(new Func1<PHBridge, Observable<PHScene>>() {
                    @Override
                    public Observable<PHScene> call(PHBridge bridge) {
                        return Observable.from(bridge.getResourceCache().getAllScenes());
                    }
                })
                .map(new Func1<PHScene, HueScene>() {
                    @Override
                    public HueScene call(PHScene scene) {
                        return imageCache.getHueScene(scene);
                    }
                })
                .filter(new Func1<HueScene, Boolean>() {
                    @Override
                    public Boolean call(HueScene scene) {
                        return !scene.isOff();
                    }
                });
    }


    /**
     * Returns the Subscription to the saved-credentials connection, so a caller can unsubscribe
     * before the bridge is reached.
     */
    public Subscription activateScene(final String sceneId, final String groupId) {
        Debug.logTaggedInfo("PhilipsHueDevice", "Triggering scene " + sceneId);

        if (Utils.isEmpty(sceneId)) {
            Debug.logTaggedError("PhilipsHueDevice", "Not activating scene: no scene ID specified! ");
            // An empty scene ID never reaches the bridge. The returned Subscription belongs to an
            // Observable that errors at once.
            return Observable.error(new HomeAutomationDeviceException()).subscribe();
        }

        return connectWithSavedCredentials().subscribe(new Action1<PHBridge>() {
            @Override
            public void call(final PHBridge bridge) {
                // This reserved ID is handled locally. Every cached light gets its own off-state
                // update instead of the bridge running a scene.
                if ("GALDAFEN_SCENE_ID_ALL_OFF".equals(sceneId)) {
                    // Special scene ID: turn all the lights off manually
                    List<PHLight> lightsToTurnOff = bridge.getResourceCache().getAllLights();

                    Debug.logTaggedInfo("PhilipsHueDevice", "Turning off " + lightsToTurnOff.size() + " lights");

                    for (PHLight light : lightsToTurnOff) {
                        PHLightState lightState = new PHLightState();
                        lightState.setOn(false);
                        bridge.updateLightState(light, lightState);

                        // Pause briefly between lights
                        try {
                            // Blocks the emitting thread for 100 ms per light, so 12 lights take
                            // about 1.2 s before the notification is posted.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // The interrupt is logged and kept for the thread's owner, and the loop
                            // carries on with the remaining lights.
                            Debug.logTaggedErrorWithCause("PhilipsHueDevice", "Thread interrupted ", e);
                            Thread.currentThread().interrupt();
                        }
                    }

                    // Posted once the updates have been sent, without waiting for the bridge to
                    // confirm them.
                    notifySceneActivated(sceneId, groupId, bridge);

                    return;
                }

                // Activate the scene
                bridge.activateScene(sceneId, groupId, new PHSceneListenerAdapter() {
                    @Override
                    public void onSuccess() {
                        super.onSuccess();

                        notifySceneActivated(sceneId, groupId, bridge);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable cause) {
                // Connection failures, including missing saved credentials, end here and are only
                // logged.
                Debug.logTaggedErrorWithCause("PhilipsHueDevice", "Failed to activate scene (" + sceneId + "):", cause);
            }
        });
    }

    /**
     * Emits the SDK's full found list without completing the subscriber. The caller completes it.
     */
    public void emitAccessPoints(Subscriber<? super PHAccessPoint> accessPointSubscriber) {
        List<PHAccessPoint> accessPoints = sdk.getAccessPointsFound();

        for (PHAccessPoint accessPoint : accessPoints) {
            accessPointSubscriber.onNext(accessPoint);
        }
    }

    @Override
    public void dispose() {
        // Unregisters the listener first so that no callbacks reach subscribers while they are
        // being unsubscribed.
        if (sdkListener != null) {
            sdk.getNotificationManager().unregisterSDKListener(sdkListener);
        }
        if (bridgeSubscriber != null && !bridgeSubscriber.isUnsubscribed()) {
            bridgeSubscriber.unsubscribe();
        }
        if (accessPointSubscriber != null && !accessPointSubscriber.isUnsubscribed()) {
            accessPointSubscriber.unsubscribe();
        }

        // Heartbeats are stopped before the SDK is destroyed. After that the instance must not be
        // used, which release ensures by clearing the instance.
        sdk.disableAllHeartbeat();
        sdk.destroySDK();
    }

    // ---------------- Private Helpers ----------------

    protected void startSearch() {

        // Search for local bridges.
        final PHBridgeSearchManager searchManager = (PHBridgeSearchManager) sdk.getSDKService((byte) 1);
        // Starts the first search attempt. onError may start one fallback search with other flags
        // when 1157 is reported.
        searchManager.search(true, true);
    }

    /**
     * The scene ID is carried as the event description, with a short temporary priority.
     */
    private void notifySceneActivated(String sceneId, String groupId, PHBridge bridge) {
        HueStateChangeEvent event = new HueStateChangeEvent("Scene Activated", bridge);
        event.setPriority(UIEvent.Priority.TEMPORARY_SHORT);
        event.setDescription(sceneId);
        UIEventBus.getInstance().post(event);
    }

    // ------------------ Inner Classes ----------------



    private static class PHSceneListenerAdapter implements PHSceneListener {
        /**
         * Every callback only logs, so subclasses override just the ones they need, as
         * activateScene does with onSuccess.
         */
        @Override
        public void onScenesReceived(List<PHScene> phScenes) {
            Debug.logInfo("PhilipsHueDeviceScenes received = " + (phScenes == null ? "" : phScenes.size()));
        }

        @Override
        public void onSuccess() {

            Debug.logInfo("PhilipsHueDeviceSuccess setting scene");
        }

        @Override
        public void onError(int code, String message) {

            Debug.error("PhilipsHueDeviceError setting scene: " + message);
        }

        @Override
        public void onStateUpdate(Map<String, String> map, List<PHHueError> phHueErrors) {

            Debug.logInfo("PhilipsHueDeviceScenes status update");

            // A null error list is skipped, so a status update without errors logs only the first
            // line.
            if (phHueErrors != null) {
                for (PHHueError phHueError : phHueErrors) {
                    Debug.error("PhilipsHueDeviceScenes status error " + phHueError.getCode() + ": " + phHueError.getMessage());
                }
            }
        }
    }

}
