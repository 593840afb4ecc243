/*
 * Event reporting a connected bridge, named by the IP address read from the bridge's cached
 * configuration.
 */
package com.pritato.sensorizer.server.devices.home.philips;

import com.google.gson.annotations.Expose;
import com.philips.lighting.model.PHBridge;

import lombok.Getter;
import lombok.Setter;

public class HueBridgeConnectedEvent extends HueEvent {

    @Expose
    @Getter
    @Setter
    protected String bridgeName;

    public HueBridgeConnectedEvent(String message, PHBridge bridge) {
        super(message);

        // The stored name is the IP address, so two events for the same bridge carry the same
        // name.
        this.bridgeName = bridge.getResourceCache().getBridgeConfiguration().getIpAddress();
    }
}
