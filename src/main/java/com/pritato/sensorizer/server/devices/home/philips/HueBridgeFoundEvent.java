/*
 * Event carrying the found access points, exposed for serialization and readable through its
 * getter.
 */
package com.pritato.sensorizer.server.devices.home.philips;

import com.google.gson.annotations.Expose;
import com.philips.lighting.hue.sdk.PHAccessPoint;

import java.util.List;

import lombok.Getter;

/**
 * Fired when Hue bridge access points are found.
 */
public class HueBridgeFoundEvent extends HueEvent {

    @Expose
    @Getter
    private List<PHAccessPoint> accessPoints;

    public HueBridgeFoundEvent(String message, List<PHAccessPoint> accessPoints) {
        super(message);

        // Keeps the caller's list reference as given, null included, so later changes to that list
        // show through the getter.
        this.accessPoints = accessPoints;
    }
}
