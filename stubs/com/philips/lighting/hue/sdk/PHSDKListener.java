/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.hue.sdk;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

public interface PHSDKListener {
    void onCacheUpdated(List<Integer> messageTypes, PHBridge bridge);

    void onBridgeConnected(PHBridge bridge, String username);

    void onAuthenticationRequired(PHAccessPoint accessPoint);

    void onAccessPointsFound(List<PHAccessPoint> accessPoints);

    void onError(int code, String message);

    void onConnectionResumed(PHBridge bridge);

    void onConnectionLost(PHAccessPoint accessPoint);

    void onParsingErrors(List<PHHueParsingError> parsingErrors);
}
