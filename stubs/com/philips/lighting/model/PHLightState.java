/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.model;

/**
 * On or off, with hue (0-65535), saturation and brightness (0-254) as the bridge keeps them.
 */
public class PHLightState {
    private Boolean on;
    private int hue;
    private int sat = 254;
    private int bri = 254;

    public Boolean isOn() {
        return on;
    }

    public void setOn(Boolean on) {
        this.on = on;
    }

    /**
     * The colour as an opaque ARGB int.
     */
    public int getColor() {
        return 0xFF000000 | java.awt.Color.HSBtoRGB(hue / 65536f, sat / 254f, bri / 254f);
    }

    /**
     * Copies what the other state sets.
     */
    void apply(PHLightState state) {
        if (state.on != null) {
            on = state.on;
        }
        hue = state.hue;
        sat = state.sat;
        bri = state.bri;
    }
}
