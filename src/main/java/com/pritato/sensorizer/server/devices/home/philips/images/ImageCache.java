package com.pritato.sensorizer.server.devices.home.philips.images;

import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;

import java.io.File;
import java.io.IOException;

/**
 * Where a platform keeps the rendered pictures of Hue scenes.
 */
public interface ImageCache {

    /**
     * The picture file of the scene, which may not exist yet.
     */
    File resolveSceneImage(HueScene scene);

    File getSceneFile(HueScene scene);

    /**
     * Renders the scene's picture and saves it.
     */
    File saveSceneImage(HueScene scene) throws IOException;
}
