/*
 * Keeps one shared Wearable API connection and moves tap gestures and presets between this device
 * and the other connected nodes. Tap counts go out in two ways: as a six-byte MIDI message to
 * every connected node on the "/midi" path, or as a data item at "/tap/". Both sends run on a
 * thread pool because they block while waiting for the connection and the node list. When the
 * connection comes up, the client registers as a data listener and pulls the current
 * "/preset/load" and "/sceneImage" items, and later changes to those paths arrive through
 * onDataChanged. Presets are parsed from JSON and posted to PresetsBus. Image assets are copied
 * into the data directory on an IO thread, and a UI event is posted when the copy finishes.
 */
package com.galdafen.tappurwear;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseLongArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.JsonSyntaxException;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.PresetsBus;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageAvailableEvent;
import com.pritato.sensorizer.server.gson.GsonCreator;
import com.pritato.sensorizer.server.utils.RxUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.plugin.FileDataStore;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Handles communication between the handset and the wearable devices.
 *
 */
public class DeviceClient implements GoogleApiClient.ConnectionCallbacks, DataApi.DataListener {
    public static final String NUM_TAPS = "NUM_TAPS";
    private static final String TAG = "Galdafen/DeviceClient";

    /**
     * How long, in milliseconds, validateConnection blocks waiting for a connection; 15000 is 15
     * seconds.
     */
    private static final int CLIENT_CONNECTION_TIMEOUT = 15000;

    private Context context;

    private GoogleApiClient googleApiClient;
    private int filterId;
    private SparseLongArray lastSensorData;

    private ExecutorService executorService;

    /**
     * Set lazily by getInstance and then reused, so every activity shares one connection and one
     * listener registration.
     */
    public static DeviceClient instance;

    /**
     * The instance is built from the application context, so it does not keep an activity alive;
     * on later calls the context argument is ignored.
     */
    public static DeviceClient getInstance(final Context context) {
        if (instance == null) {
            instance = new DeviceClient(context.getApplicationContext());
        }

        return instance;
    }

    private DeviceClient(final Context context) {
        this.context = context;

        // Registering this class as the connection callback makes onConnected run after connect(),
        // and onConnected attaches the data listener and starts the initial sync.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addApi(Wearable.API)
                .build();
        // A cached pool creates threads as needed, so several blocking sends can wait on the
        // connection at the same time without queuing behind one another.
        executorService = Executors.newCachedThreadPool();
        lastSensorData = new SparseLongArray();
    }

    public void connect() {
        googleApiClient.connect();
    }

    /**
     * Sends the tap count as a MIDI message to all connected nodes, such as the phone on which
     * the Wear app is installed.
     */
    public void sendTapEvent(final int numTaps) {
        final long timestamp = System.currentTimeMillis();
        // The work is moved off the caller's thread because getNodes and sendMessage can block on
        // blockingConnect and await().
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                sendTapEventInBackground(timestamp, numTaps);
            }
        });
    }

    private void sendTapEventInBackground(final long timestamp, final int numTaps) {
        byte[] taps = translateTapsToMidi(numTaps);

        // If the connection fails, getNodes returns an empty set, so no message is sent and no
        // error is reported.
        for (String phoneDeviceId: getNodes()) {
            Log.d(TAG, "Sending tap to phone " + phoneDeviceId);
            sendMessage(phoneDeviceId, taps);
        }
    }

    /**
     * Maps the number of taps to a MIDI key, starting at key 0 for one tap and going up one key
     * for each subsequent tap.
     *
     * @param numTaps The number of taps that occurred in this gesture
     * @return A byte[] array with a MIDI note on followed by a note off for this gesture
     */
    private byte[] translateTapsToMidi(int numTaps) {
        // Worked example: one tap gives key 0, two taps give key 1, and three taps give key 2.
        int key = numTaps - 1;

        // note on: status, key, velocity (0 to 127)
        // note off: status, key, velocity
        return new byte[]{(byte) 144, (byte) key, (byte) 127, (byte) -128, (byte) key, 0};
    }

    /**
     * Puts the tap count into a data item, which is synced to all connected nodes.
     */
    public void sendSensorData(final int numTaps) {
        // The time is read before the task is queued, so it records when the tap happened rather
        // than when the background thread ran.
        final long timestamp = System.currentTimeMillis();
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                sendSensorDataInBackground(timestamp, numTaps);
            }
        });
    }

    private void sendSensorDataInBackground(final long timestamp, int numTaps) {
        // All tap counts share this one path, so each put replaces the previous count. The time
        // makes each gesture's item differ, so a repeated count still syncs as a change.
        PutDataMapRequest dataMap = PutDataMapRequest.create("/tap/");
        DataMap data = dataMap.getDataMap();

        data.putInt(NUM_TAPS, numTaps);
        data.putLong("timestamp", timestamp);

        PutDataRequest putDataRequest = dataMap.asPutDataRequest();

        send(putDataRequest);
    }

    /**
     * Returns true at once when already connected. Otherwise it blocks the calling thread for up
     * to CLIENT_CONNECTION_TIMEOUT, which is why every caller runs on a background thread.
     */
    private boolean validateConnection() {
        if (googleApiClient.isConnected()) {
            return true;
        }

        ConnectionResult result = googleApiClient.blockingConnect(CLIENT_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        return result.isSuccess();
    }

    /**
     * The listener is removed before disconnecting. Because the singleton survives, a later
     * connect() re-registers the listener through onConnected.
     */
    public void disconnect() {
        Wearable.DataApi.removeListener(googleApiClient, this);
        googleApiClient.disconnect();
    }

    /**
     * If no connection can be made, the request is dropped without any log; the put result is only
     * logged, never retried.
     */
    private void send(PutDataRequest putDataRequest) {
        if (validateConnection()) {
            Wearable.DataApi.putDataItem(googleApiClient, putDataRequest)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            Log.v(TAG, "Sending sensor data: " + dataItemResult.getStatus().isSuccess());
                        }
                    });
        }
    }

    private void sendMessage(final String nodeId, final byte[] data) {

        if (validateConnection()) {
            Wearable.MessageApi.sendMessage(googleApiClient, nodeId, "/midi", data)
                    .setResultCallback(

                            new ResultCallback<MessageApi.SendMessageResult>() {
                                @Override
                                public void onResult(MessageApi.SendMessageResult sendMessageResult) {

                                    if (!sendMessageResult.getStatus().isSuccess()) {
                                        Log.e(TAG, "Failed to send message with status code: "
                                                + sendMessageResult.getStatus().getStatusCode());
                                    } else {
                                        Log.d(TAG, "Send message successfully");
                                    }
                                }
                            }
                    );
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                DataItem item = event.getDataItem();
                String path = item.getUri().getPath();

                if (path.compareTo("/preset/load") == 0) {
                    onReceivedPreset(item);
                } else if (path.compareTo("/sceneImage") == 0) {
                    onReceivedImage(item);
                }
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                // DataItem deleted
            }
        }

        // Must release the data buffer, or there will be a memory leak
        dataEvents.release();
    }

    /**
     * The preset JSON is read from the data map under a key that equals the item path,
     * "/preset/load".
     */
    private void onReceivedPreset(DataItem item) {
        onReceivedPreset("/preset/load", DataMapItem.fromDataItem(item).getDataMap().getString("/preset/load"));
    }

    /**
     * Malformed JSON is logged and dropped, so PresetsBus receives nothing for that item.
     */
    private void onReceivedPreset(String messagePath, String jsonContent) {
        Log.d(TAG, "onReceivedPreset: " + messagePath);

        try {
            final SensorizerServer preset = GsonCreator.createGson(true).fromJson(jsonContent, SensorizerServer.class);

            PresetsBus.getInstance().post(preset);
        } catch (JsonSyntaxException ex) {
            Log.e(TAG, "Failed to load preset from JSON: ", ex);
        }
    }


    private void onReceivedImage(DataItem item) {
        // freeze() takes a copy that stays usable after onDataChanged releases the event buffer;
        // this matters because the assets are read later on an IO thread.
        DataItem dataItem = item.freeze();

        final Map<String, DataItemAsset> assets = dataItem.getAssets();
        final FileDataStore store = new FileDataStore(context);
        Debug.logTaggedInfo(TAG, "onReceivedImage with " + assets.size() + " assets.");

        // Each map entry's key is used as the file name it is saved under.
        // subscribeOn(Schedulers.io()) keeps the blocking getFdForAsset().await() calls off the
        // caller's thread.
        final Observable<Map.Entry<String, DataItemAsset>> loadImagesToSdcard = Observable.from(assets.entrySet());
        loadImagesToSdcard.subscribeOn(Schedulers.io())
                .subscribe(new Action1<Map.Entry<String, DataItemAsset>>() {
                    @Override
                    public void call(Map.Entry<String, DataItemAsset> entry) {
                        String fileName = entry.getKey();
                        DataItemAsset asset = entry.getValue();

                        Debug.logTaggedInfo(TAG, "Received image file " + fileName);
                        DataApi.GetFdForAssetResult getFdForAssetResult =
                                Wearable.DataApi.getFdForAsset(googleApiClient, asset).await();
                        InputStream assetInputStream = getFdForAssetResult.getInputStream();

                        // A failed copy is only logged, and the remaining assets are still
                        // processed.
                        if (!store.copyFileToDataDir(assetInputStream, fileName)) {
                            Debug.logTaggedError(TAG, "Failed to save image file " + fileName);
                        }
                    }
                }, new RxUtils.ErrorLogger(TAG, "Failed to sync images"), new Action0() {
                    @Override
                    public void call() {
                        // Show the icons!
                        HueSceneImageAvailableEvent event = new HueSceneImageAvailableEvent(new ArrayList(0));
                        UIEventBus.getInstance().post(event);
                    }
                });
    }

    /**
     * The listener only reports changes made after it is added, so this fetch pulls the current
     * preset and image items when the connection starts.
     */
    private void syncPresets() {
        final Uri uri = getDataUri("/preset/load");
        Log.d(TAG, "Requesting preset " + uri.toString());

        Wearable.DataApi.getDataItems(googleApiClient, uri).setResultCallback(new ResultCallback<DataItemBuffer>() {
            @Override
            public void onResult(DataItemBuffer dataItems) {
                Status status = dataItems.getStatus();
                if (status.isSuccess()) {
                    // Only the first non-null preset is applied, even if several nodes hold one.
                    for (DataItem dataItem : dataItems) {
                        Log.d(TAG, "Synced preset " + dataItem);
                        if (dataItem != null) {
                            onReceivedPreset(dataItem);
                            break;
                        }
                    }
                } else {
                    Log.d(TAG, "Failed getting preset: (" + status.getStatusCode() + ") " + status.getStatusMessage());
                }

                // The buffer is released on both the success and failure branches.
                dataItems.release();
            }
        });

        // Sync images too
        Wearable.DataApi.getDataItems(googleApiClient, getDataUri("/sceneImage"))
                .setResultCallback(new ResultCallback<DataItemBuffer>() {
                    @Override
                    public void onResult(DataItemBuffer dataItems) {
                        Status status = dataItems.getStatus();
                        if (status.isSuccess()) {
                            // Unlike presets, every image item found is processed, and each one
                            // starts its own asset copy.
                            for (DataItem dataItem : dataItems) {
                                Log.d(TAG, "Synced image " + dataItem);
                                if (dataItem != null) {
                                    onReceivedImage(dataItem);
                                }
                            }
                        } else {
                            Log.d(TAG, "Failed getting image: (" + status.getStatusCode() + ") " + status.getStatusMessage());
                        }

                        dataItems.release();
                    }
                });
    }

    /**
     * The URI has the Wear scheme and a path but no host, so the query matches items at that path
     * from any node.
     */
    private Uri getDataUri(String path) {
        return new Uri.Builder()
                .scheme(PutDataRequest.WEAR_URI_SCHEME)
                .path(path)
                .build();
    }

    /**
     * A HashSet is used so each node id appears once. The set stays empty when the connection
     * fails, and await() blocks until the node list arrives.
     */
    private Collection<String> getNodes() {
        HashSet<String> results = new HashSet<String>();

        if (validateConnection()) {
            NodeApi.GetConnectedNodesResult nodes =
                    Wearable.NodeApi.getConnectedNodes(googleApiClient).await();

            for (Node node : nodes.getNodes()) {
                results.add(node.getId());
            }
        }

        return results;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The listener is added before the sync, so changes that arrive during the initial fetch
        // are not missed.
        Wearable.DataApi.addListener(googleApiClient, this);
        syncPresets();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // The listener is dropped while the connection is suspended; onConnected adds it back and
        // syncs again when the connection returns.
        Wearable.DataApi.removeListener(googleApiClient, this);
    }
}
