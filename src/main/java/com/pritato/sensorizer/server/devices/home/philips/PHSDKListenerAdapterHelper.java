/*
 * Keeps the Hue SDK's shared state in step with its callbacks. Connecting selects the bridge,
 * stores the username, starts a heartbeat and records the time under the bridge IP. Resuming
 * refreshes that time and drops matching entries from the disconnected list, which losing a
 * connection adds to. Discovery replaces the found list only with a non-empty result, and parsing
 * errors are only logged.
 */
package com.pritato.sensorizer.server.devices.home.philips;

import com.pritato.sensorizer.devices.Debug;
import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHBridgeConfiguration;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

public class PHSDKListenerAdapterHelper extends PHSDKListenerAdapter {

    private PHHueSDK sdk;

    public PHSDKListenerAdapterHelper(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void onBridgeConnected(PHBridge bridge, String username) {
        sdk.setSelectedBridge(bridge);

        PHBridgeConfiguration bridgeConf = bridge.getResourceCache().getBridgeConfiguration();
        // The username is written into the bridge's cached configuration, not kept in this class.
        bridgeConf.setUserName(username);

        // heartbeat every 10 seconds
        sdk.enableHeartbeat(bridge, 10000L);
        // Seeds this IP's last-heartbeat entry with the connect time, the same map that
        // onConnectionResumed later refreshes.
        sdk.getLastHeartbeat().put(bridgeConf.getIpAddress(), System.currentTimeMillis());
    }

    @Override
    public void onAccessPointsFound(List<PHAccessPoint> accessPoints) {
        Debug.logInfo("Philips HueAccess Points Found. " + (accessPoints == null ? 0 : accessPoints.size()));

        // A null or empty result leaves the previous found list in place instead of clearing it.
        if (accessPoints != null && accessPoints.size() > 0) {
            sdk.getAccessPointsFound().clear();
            sdk.getAccessPointsFound().addAll(accessPoints);
        }
    }

    @Override
    public void onConnectionResumed(PHBridge bridge) {
        String ip = bridge.getResourceCache().getBridgeConfiguration().getIpAddress();

        sdk.getLastHeartbeat().put(ip, System.currentTimeMillis());

        // Matches by IP string, so an entry added on loss is removed even if it is a different
        // access point object.
        for (int i = 0; i < sdk.getDisconnectedAccessPoint().size(); i++) {

            if (sdk.getDisconnectedAccessPoint().get(i).getIpAddress().equals(ip)) {

                sdk.getDisconnectedAccessPoint().remove(i);

                Debug.logTaggedInfo("Philips Hue", " onConnectionResumed: removed access point " + ip);
            }
        }
    }

    @Override
    public void onConnectionLost(PHAccessPoint bridge) {
        // Uses the access point's equality, so a bridge already listed is neither logged nor added
        // a second time.
        if (!sdk.getDisconnectedAccessPoint().contains(bridge)) {
            Debug.logTaggedInfo("Philips Hue", "onConnectionLost : " + bridge.getIpAddress());

            sdk.getDisconnectedAccessPoint().add(bridge);
        }
    }

    @Override
    public void onParsingErrors(List<PHHueParsingError> parsingErrorsList) {
        for (PHHueParsingError parsingError : parsingErrorsList) {
            Debug.logInfo("Philips HueParsingError : " + parsingError.getMessage());
        }
    }
}
