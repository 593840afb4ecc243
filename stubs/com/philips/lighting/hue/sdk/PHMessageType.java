/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.hue.sdk;

public class PHMessageType {
    public static final int LIGHTS_CACHE_UPDATED = 1;
}
