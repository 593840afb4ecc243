/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.model;

public class PHBridgeConfiguration {
    private final String ipAddress;
    private String username;

    public PHBridgeConfiguration(String ipAddress, String username) {
        this.ipAddress = ipAddress;
        this.username = username;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUserName(String username) {
        this.username = username;
    }
}
