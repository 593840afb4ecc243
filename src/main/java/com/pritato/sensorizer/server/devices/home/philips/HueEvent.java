package com.pritato.sensorizer.server.devices.home.philips;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.eventbus.UIEvent;

import lombok.Data;
import lombok.NonNull;
import lombok.ToString;

/**
 * An event related to the Philips Hue bridge (i.e. discovery, authenticated, light changed, etc)
 */
@ToString
@Data
public class HueEvent implements UIEvent {

    /**
     * Defaults to the runtime subclass's simple name. It is left out when serializing but still
     * read when deserializing.
     */
    @Expose(serialize = false)
    protected String type = getClass().getSimpleName();

    @Expose
    protected Priority priority = Priority.TEMPORARY_SHORT;

    @Expose
    @NonNull
    protected String message;

    @Expose
    protected String description;

    public HueEvent(@NonNull String message) {
        this.message = message;
    }

}
