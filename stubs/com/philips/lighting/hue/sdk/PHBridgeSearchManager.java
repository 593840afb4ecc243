/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.hue.sdk;

/**
 * Finds the stand-in bridges named by the hue.bridges setting (PHHueSDK).
 */
public class PHBridgeSearchManager {
    private final PHHueSDK sdk;

    PHBridgeSearchManager(PHHueSDK sdk) {
        this.sdk = sdk;
    }

    public void search(boolean upnp, boolean portalSearch) {
        sdk.search();
    }

    public void search(boolean upnp, boolean portalSearch, boolean ipSearch) {
        sdk.search();
    }
}
