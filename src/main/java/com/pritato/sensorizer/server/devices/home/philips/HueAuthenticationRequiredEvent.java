/*
 * Event with an exposed, settable bridge name that stays null until a caller sets it; the message
 * goes to the base event.
 */
package com.pritato.sensorizer.server.devices.home.philips;

import com.google.gson.annotations.Expose;

import lombok.Getter;
import lombok.Setter;

public class HueAuthenticationRequiredEvent extends HueEvent {

    @Expose
    @Getter
    @Setter
    protected String bridgeName;

    public HueAuthenticationRequiredEvent(String message) {
        super(message);
    }
}
