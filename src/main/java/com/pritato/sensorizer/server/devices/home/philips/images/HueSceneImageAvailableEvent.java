/*
 * Wraps the scene list posted on the UI event bus after rendering; getScenes hands subscribers the
 * same list the poster passed in.
 */
package com.pritato.sensorizer.server.devices.home.philips.images;

import com.pritato.sensorizer.eventbus.UIEvent;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;

import java.util.List;

/**
 * Posted once scene pictures are ready; the user isn't shown it.
 */
public class HueSceneImageAvailableEvent implements UIEvent {

    private final List<HueScene> scenes;

    public HueSceneImageAvailableEvent(List<HueScene> scenes) {
        this.scenes = scenes;
    }

    public List<HueScene> getScenes() {
        return scenes;
    }

    @Override
    public String getMessage() {
        return "Scene images available";
    }

    @Override
    public Priority getPriority() {
        return Priority.HIDDEN;
    }

    @Override
    public String getDescription() {
        // The description counts the scenes, e.g. three scenes give "3 scenes".
        return scenes.size() + " scenes";
    }
}
