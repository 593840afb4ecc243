package com.pritato.sensorizer.server.devices.home.philips;

import com.google.gson.annotations.Expose;
import com.philips.lighting.model.PHBridge;

import lombok.Getter;

/**
 * Fired when the Hue bridge's state changes.
 */
public class HueStateChangeEvent extends HueEvent {

    @Expose(serialize = false) // can fetch the bridge if we need it, but we don't want to send the bridge in the event when serializing.
    @Getter
    protected PHBridge bridge;

    /**
     * Accepts a null bridge, since nothing here dereferences it.
     */
    public HueStateChangeEvent(String message, PHBridge bridge) {
        super(message);

        this.bridge = bridge;
    }
}
