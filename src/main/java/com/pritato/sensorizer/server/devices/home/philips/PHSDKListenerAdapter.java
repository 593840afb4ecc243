/*
 * Lets Hue SDK listeners extend this class and override single callbacks instead of implementing
 * all of PHSDKListener.
 */
package com.pritato.sensorizer.server.devices.home.philips;

import com.philips.lighting.hue.sdk.PHAccessPoint;
import com.philips.lighting.hue.sdk.PHSDKListener;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHHueParsingError;

import java.util.List;

/**
 * A PHSDKListener whose callbacks do nothing, for subclasses to override the ones they need.
 */
public class PHSDKListenerAdapter implements PHSDKListener {

    /**
     * The message types and bridge are ignored unless a subclass overrides this.
     */
    @Override
    public void onCacheUpdated(List<Integer> messageTypes, PHBridge bridge) {
    }

    @Override
    public void onBridgeConnected(PHBridge bridge, String username) {
    }

    @Override
    public void onAuthenticationRequired(PHAccessPoint accessPoint) {
    }

    @Override
    public void onAccessPointsFound(List<PHAccessPoint> accessPoints) {
    }

    /**
     * A subclass that doesn't override this receives no SDK errors; the code and message are
     * discarded.
     */
    @Override
    public void onError(int code, String message) {
    }

    @Override
    public void onConnectionResumed(PHBridge bridge) {
    }

    /**
     * Losing the connection is silent by default.
     */
    @Override
    public void onConnectionLost(PHAccessPoint accessPoint) {
    }

    @Override
    public void onParsingErrors(List<PHHueParsingError> parsingErrors) {
    }
}
