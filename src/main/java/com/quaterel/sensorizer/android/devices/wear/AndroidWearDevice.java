/*
 * Uses the Google Play services Wearable API to treat a paired watch as a device in both
 * directions. Bytes from "/midi" messages go into a Firmata parser that reports input to the
 * listeners added here. Presets posted on PresetsBus are sent to the watch as JSON data items, and
 * Hue scene images announced on UIEventBus are sent as assets. The constructor subscribes to scene
 * images, builds the parser and starts an asynchronous connect. onConnected registers the message
 * and node listeners and the preset subscription, while a connection failure or a peer leaving
 * runs onDisconnected, which notifies the disconnect listener and drops the preset subscription.
 * dispose undoes each of these.
 */
package com.quaterel.sensorizer.android.devices.wear;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import co.galdafen.hue.R;

import com.quaterel.sensorizer.android.PushNotifications;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.PresetsBus;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.InputDevice;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.SysexMessageListener;
import com.pritato.sensorizer.server.devices.DisconnectableDevice;
import com.pritato.sensorizer.server.devices.InputOutputDevice;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageAvailableEvent;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;
import com.pritato.sensorizer.server.utils.Utils;
import com.galdafen.shared.AndroidAnalytics;

import java.io.File;
import java.io.FileNotFoundException;

import org.firmata.Firmata;
import org.firmata.MidiFirmataListenableConfigurable;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AndroidWearDevice implements MessageApi.MessageListener, NodeApi.NodeListener, InputOutputDevice, Firmata.Writer {

    private final Context context;

    private GoogleApiClient googleApiClient;

    /**
     * Receives every byte of each "/midi" message through processInput and reports input to the
     * listeners added via addInputListener; it is built with this object as its Firmata.Writer.
     */
    private MidiFirmataListenableConfigurable firmata;
    private boolean connected = false;
    /**
     * Notified on connection failure or when a peer leaves; dispose clears it.
     */
    private DisconnectableDevice.OnDisconnectedListener disconnectedListener;
    /**
     * Non-null only from onConnected until the next onDisconnected or dispose.
     */
    private Subscription presetsSubscription;

    @Override
    public void addInputListener(InputDevice.InputListener listener) {
        firmata.addInputListener(listener);
    }

    /**
     * Removes every input listener from the parser, so listeners added before start stop receiving
     * input and must be added again afterwards.
     */
    @Override
    public void start() {
        firmata.clearInputListeners();
    }

    public AndroidWearDevice(final Context context) {
        this.context = context;
        // Scene images are followed from construction, whatever the connection state, until
        // dispose ends the subscription.
        subscribeSceneImages();

        // The parser has to exist before connect() starts, or a message arriving in
        // onMessageReceived would reach a null parser.
        firmata = new MidiFirmataListenableConfigurable(this);

        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Log.d("Galdafen/AndroidWearDevice", "onConnected: " + bundle);
                        AndroidWearDevice.this.onConnected();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        // Only logged: `connected` stays true and the preset subscription stays
                        // active.
                        Log.d("Galdafen/AndroidWearDevice", "onConnectionSuspended: " + i);
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.d("Galdafen/AndroidWearDevice", "onConnectionFailed: " + connectionResult);
                        // A failed connect takes the same path as a peer leaving, so the
                        // disconnect listener hears about both.
                        AndroidWearDevice.this.onDisconnected();
                    }
                })
                .addApi(Wearable.API)
                .build();

        // Returns at once; everything that needs the connection is done in onConnected.
        googleApiClient.connect();
    }

    @Override
    public void dispose() {
        Debug.logInfo("Disposing Android Wear device");

        // Through start(), this detaches every input listener from the parser.
        this.start();

        // Cleared before the client is disconnected, so dispose itself never reports a disconnect.
        clearDisconnectedListener();

        if (googleApiClient != null) {
            // removeListener goes through a connected client, so the two listeners are removed
            // only while it is connected.
            if (googleApiClient.isConnected()) {
                Wearable.MessageApi.removeListener(googleApiClient, this);
                Wearable.NodeApi.removeListener(googleApiClient, this);
            }
            // A client still connecting is stopped too, so it never reaches onConnected.
            googleApiClient.disconnect();
        }

        unsubscribePresets();

        // Ends the scene-image stream that the constructor started; setting it to null makes a
        // second dispose skip this step.
        if (sceneImageSubscription != null) {
            sceneImageSubscription.unsubscribe();
            sceneImageSubscription = null;
        }
    }

    private void unsubscribePresets() {
        if (presetsSubscription != null) {
            presetsSubscription.unsubscribe();
            presetsSubscription = null;
        }
    }

    @Override
    public void write(int b) {
        writeByte((byte) b);
    }

    public void writeByte(byte b) {
        Debug.error("TODO: Android Wear write not implemented");
    }

    //Firmata writer
    @Override
    public void write(byte[] data) {
        Debug.error("TODO: Android Wear write not implemented");
    }


    @Override
    public void setOnDisconnectedListener(DisconnectableDevice.OnDisconnectedListener onDisconnectedListener) {
        this.disconnectedListener = onDisconnectedListener;
    }

    public void clearDisconnectedListener() {
        this.disconnectedListener = null;
    }

    @Override
    public void addSysexListener(SysexMessageListener listener) {
        Debug.logInfo("SysexMessageListener not implemented for Android Wear.");
    }

    /**
     * Bytes reach the parser one at a time in arrival order; an empty array does nothing.
     */
    protected void processMidiBytes(byte[] data) {
        for (byte b : data) {
            firmata.processInput(b);
        }
    }

    protected void onConnected() {
        connected = true;
        Debug.logInfo("Wear onConnected");

        // The callback only logs the outcome; a failed subscription leaves the device connected
        // but deaf to messages.
        Wearable.MessageApi.addListener(googleApiClient, this)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (!status.isSuccess()) {
                            Debug.error("Wear failed to subscribe to messages: " + status.getStatusMessage());
                        } else {
                            Debug.logInfo("Wear successfully subscribed to messages");
                        }
                    }
                });

        // No callback is set here, so the result of this registration is not checked.
        Wearable.NodeApi.addListener(googleApiClient, this);

        // Every preset posted on the bus while connected is serialized to JSON and pushed to
        // "/preset/load". A reconnect replaces the earlier subscription.
        unsubscribePresets();
        presetsSubscription = PresetsBus.getInstance()
                .asObservable()
                .subscribe(new Action1<SensorizerServer>() {
                    @Override
                    public void call(SensorizerServer sensorizerServer) {
                        String json = sensorizerServer.toJson();
                        putDataString("/preset/load", json);
                    }
                });
    }

    /**
     * The same path serves as both the data item path and the key of the string inside its
     * DataMap, so "/preset/load" holds the JSON under the key "/preset/load". No callback is set
     * on the put's result.
     */
    private void putDataString(String path, String value) {
        PutDataMapRequest putDataMapReq = PutDataMapRequest.create(path);
        putDataMapReq.getDataMap().putString(path, value);
        PutDataRequest putDataReq = putDataMapReq.asPutDataRequest();
        Wearable.DataApi.putDataItem(googleApiClient, putDataReq);
    }

    private void onDisconnected() {
        Debug.logInfo("Wear onDisconnected");
        connected = false;

        if (disconnectedListener != null) {
            Debug.logInfo("Notifying disconnectionListener");
            // The reason shown to the listener comes from the app's string resources through the
            // stored context.
            disconnectedListener.onDisconnected(context.getResources().getString(R.string.disconnected_reason_wear));
        }

        // Presets stop going to the watch until onConnected subscribes again.
        unsubscribePresets();
    }

    //MessageListener callback
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Every incoming message is logged with its payload, whatever its path.
        Debug.logInfo("Wear: got message " + messageEvent.getPath() + " = " + Utils.bytesToString(messageEvent.getData()));

        // Messages on any other path are only logged.
        if (messageEvent.getPath().equals("/midi")) {
            processMidiBytes(messageEvent.getData());

            AndroidAnalytics.trackEvent("Wear", "Triggered from Watch", messageEvent.getPath());
        }
    }

    //NodeListener callback
    @Override
    public void onPeerConnected(Node node) {
        Debug.logInfo("Wear: node connected " + node.getDisplayName());
        AndroidAnalytics.trackTaggedEvent("Wear", "Watch Connected", node.getDisplayName(), "Galdafen/AndroidWearDevice");
        // Runs on every peer connection, each time through a new PushNotifications instance,
        // subscribing to the "HasWatch" channel.
        new PushNotifications(context).subscribeToChannel("HasWatch");
    }

    //NodeListener callback
    @Override
    public void onPeerDisconnected(Node node) {
        Debug.logInfo("Wear: node disconnected " + node.getDisplayName());
        // One peer leaving runs the whole disconnect path even if the API client stays connected;
        // the message and node listeners stay registered.
        onDisconnected();
    }

    private Subscription sceneImageSubscription;

    private void subscribeSceneImages() {
        // flatMap expands one event carrying n scenes into n separate syncSceneImage calls.
        sceneImageSubscription = UIEventBus.getInstance().ofType(HueSceneImageAvailableEvent.class)
                .flatMap(new Func1<HueSceneImageAvailableEvent, Observable<HueScene>>() {
                    @Override
                    public Observable<HueScene> call(HueSceneImageAvailableEvent event) {
                        return Observable.from(event.getScenes());
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<HueScene>() {
                    @Override
                    public void call(HueScene hueScene) {
                        syncSceneImage(hueScene);
                    }

                    private void syncSceneImage(HueScene hueScene) {
                        // The file read from local storage; the remote id below only names the
                        // asset in the data item.
                        String localPath = hueScene.getImagePath();
                        String remoteId = hueScene.getSceneImagePath();

                        Debug.logTaggedInfo("Galdafen/AndroidWearDevice", "Sending scene image to watch: " + localPath);

                        // When Utils.isEmpty reports the local path empty, nothing is sent for
                        // that scene.
                        if (!Utils.isEmpty(localPath)) {
                            try {
                                Asset asset = createAsset(localPath);
                                syncImage("/sceneImage", remoteId, asset);
                            } catch (Exception e) {
                                Debug.logTaggedError("Galdafen/AndroidWearDevice", "Failed to sync image " + remoteId);
                            }
                        }
                    }
                });
    }

    /**
     * Opens the file read-only and wraps the descriptor in an Asset; a missing file throws
     * FileNotFoundException to the caller.
     */
    private static Asset createAsset(String path) throws FileNotFoundException {
        return Asset.createFromFd(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    /**
     * Puts one asset, keyed by remoteId, into a data item at dataTypePath; the result callback
     * only logs success or the status message.
     */
    private void syncImage(String dataTypePath, final String remoteId, Asset asset) {
        if (asset == null) {
            Debug.logTaggedError("Galdafen/AndroidWearDevice", "Failed to sync image (image is null) " + remoteId);
            return;
        }

        PutDataRequest request = PutDataRequest.create(dataTypePath);
        request.putAsset(remoteId, asset);
        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                .putDataItem(googleApiClient, request);

        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                if (dataItemResult.getStatus().isSuccess()) {
                    Debug.logTaggedInfo("Galdafen/AndroidWearDevice", "Synced image successfully " + remoteId);
                } else {
                    // Log an error
                    Debug.logTaggedError("Galdafen/AndroidWearDevice", "Failed to sync image " + remoteId
                            + ": " + dataItemResult.getStatus().getStatusMessage());
                }
            }
        });
    }
}
