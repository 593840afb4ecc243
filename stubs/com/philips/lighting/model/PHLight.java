/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.model;

public class PHLight {
    private String id;
    private String name;
    private PHLightState state = new PHLightState();

    public String getIdentifier() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PHLightState getLastKnownLightState() {
        return state;
    }
}
