package com.pritato.sensorizer.server.mappings;

/**
 * A target that an output's processed values are sent to. Presets store each mapping with a
 * "type" member naming its class (see GsonCreator); init() runs once the preset is loaded.
 */
public interface OutputMapping {

    void send(double[] values);

    void init();
}
