package com.pritato.sensorizer.server.mappings.home;

import com.google.gson.annotations.Expose;
import com.pritato.sensorizer.server.devices.home.philips.PhilipsHueDevice;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;
import com.pritato.sensorizer.server.mappings.OutputMapping;

/**
 * Activates a Hue scene on the saved bridge with each value.
 */
public class PhilipsHueMapping implements OutputMapping {

    @Expose
    private HueScene scene;
    @Expose
    private String groupId;

    /**
     * Taken on the first send and kept, so the bridge connection outlives each activation.
     */
    private PhilipsHueDevice hue;

    public HueScene getScene() {
        return scene;
    }

    public void setScene(HueScene scene) {
        this.scene = scene;
    }

    @Override
    public void init() {
    }

    @Override
    public void send(double[] values) {
        if (scene != null) {
            if (hue == null) {
                hue = PhilipsHueDevice.getInstance();
            }
            hue.activateScene(scene.getSceneId(), groupId);
        }
    }
}
