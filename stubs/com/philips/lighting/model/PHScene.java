/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A scene: the state it gives each of its lights, by light id.
 */
public class PHScene {
    private String id;
    private String name;
    private Map<String, PHLightState> lights = new LinkedHashMap<>();

    public String getSceneIdentifier() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Map<String, PHLightState> getLightStates() {
        return lights;
    }
}
