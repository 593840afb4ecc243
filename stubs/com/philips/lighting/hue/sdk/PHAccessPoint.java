/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.hue.sdk;

/**
 * A bridge's address, with the username it granted this app, if any. Equal when the IPs are.
 */
public class PHAccessPoint {
    private String ipAddress;
    private String username;

    public PHAccessPoint() {
    }

    public PHAccessPoint(String ipAddress, String username) {
        this.ipAddress = ipAddress;
        this.username = username;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PHAccessPoint && String.valueOf(ipAddress).equals(String.valueOf(((PHAccessPoint) o).ipAddress));
    }

    @Override
    public int hashCode() {
        return String.valueOf(ipAddress).hashCode();
    }
}
