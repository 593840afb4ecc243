/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.model;

import java.util.ArrayList;
import java.util.List;

public class PHBridgeResourcesCache {
    private final PHBridge bridge;

    PHBridgeResourcesCache(PHBridge bridge) {
        this.bridge = bridge;
    }

    public PHBridgeConfiguration getBridgeConfiguration() {
        return bridge.configuration;
    }

    public List<PHScene> getAllScenes() {
        return new ArrayList<>(bridge.state.scenes);
    }

    public List<PHLight> getAllLights() {
        return new ArrayList<>(bridge.state.lights);
    }
}
