/*
 * Finds the watches connected to the phone and reports each one to a scan listener as an
 * ArduinoDeviceInfo of display name and node id. scanWithTimeout stores the listener, then queries
 * nodes at once if the client is already connected, or else calls blockingConnect. The onConnected
 * callback then registers for node events and runs the query. Watches that join later are reported
 * one at a time through onPeerConnected. A suspended or failed connection is reported to the
 * listener as a scan error, and stop removes the node listener and disconnects.
 */
package com.quaterel.sensorizer.android.devices.wear;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.pritato.sensorizer.server.devices.DeviceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WearDeviceFinder implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        NodeApi.NodeListener {

    private Context context;
    private GoogleApiClient googleApiClient;

    public WearDeviceFinder(Context context) {
        this.context = context;

        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();
    }

    public void scan(DeviceFactory.ArduinoScanListener scanListener) {
        // The default timeout is 10000 ms, that is 10 seconds.
        scanWithTimeout(scanListener, 10000L);
    }

    /**
     * Each scan replaces it, so every callback reports to the listener from the latest scan.
     */
    private DeviceFactory.ArduinoScanListener scanListener;

    public void scanWithTimeout(DeviceFactory.ArduinoScanListener scanListener, Long timeoutMillis) {
        this.scanListener = scanListener;

        if (googleApiClient.isConnected()) {
            requestConnectedNodes();
        } else {
            // blockingConnect blocks the calling thread for up to the timeout and throws
            // IllegalStateException on the main thread. Its ConnectionResult is not used here,
            // because success is handled in onConnected and failure in onConnectionFailed.
            googleApiClient.blockingConnect(timeoutMillis, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        Wearable.NodeApi.removeListener(googleApiClient, this);

        googleApiClient.disconnect();
    }

    private void requestConnectedNodes() {
        Wearable.NodeApi.getConnectedNodes(googleApiClient)
                .setResultCallback(new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult result) {
                        List<Node> nodes = result.getNodes();

                        int size = nodes.size();
                        Log.d("WearDeviceFinder", "Found " + size + " connected nodes");

                        // With no connected nodes the listener still receives an empty list.
                        List<DeviceFactory.ArduinoDeviceInfo> devices = new ArrayList<DeviceFactory.ArduinoDeviceInfo>(size);
                        for (Node node : nodes) {
                            Log.d("WearDeviceFinder", "Found node " + node.getDisplayName());
                            devices.add(new DeviceFactory.ArduinoDeviceInfo(node.getDisplayName(), node.getId()));
                        }

                        scanListener.onDevicesFound(devices);
                    }
                });
    }

    private void onDisconnected() {
    }

    private void onError(String errorMessage) {
        scanListener.onScanError(new Exception(errorMessage));
    }


    //---------------
    // Google API callbacks
    //---------------

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("WearDeviceFinder", "onConnected: " + bundle);

        Wearable.NodeApi.addListener(googleApiClient, this);

        requestConnectedNodes();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("WearDeviceFinder", "onConnectionSuspended: " + i);

        // Reported as a scan error even though the client may reconnect later.
        onError("Connection suspended: " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("WearDeviceFinder", "onConnectionFailed: " + connectionResult);
        onDisconnected();

        onError(connectionResult.toString());
    }


    //---------------
    // NodeListener callbacks
    //---------------


    @Override
    public void onPeerConnected(Node node) {
        Log.d("WearDeviceFinder", "onPeerConnected " + node.getDisplayName());

        // Only the newly joined node is reported, not the full list of connected nodes.
        List<DeviceFactory.ArduinoDeviceInfo> devices = new ArrayList<DeviceFactory.ArduinoDeviceInfo>(1);
        devices.add(new DeviceFactory.ArduinoDeviceInfo(node.getDisplayName(), node.getId()));

        scanListener.onDevicesFound(devices);
    }

    @Override
    public void onPeerDisconnected(Node node) {
        onDisconnected();
    }


}
