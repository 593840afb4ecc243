package com.pritato.sensorizer.server.devices.home.philips.images;

import com.philips.lighting.hue.sdk.PHHueSDK;
import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLightState;
import com.philips.lighting.model.PHScene;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.devices.home.philips.HueBridgeConnectedEvent;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Turns the bridge's scenes into HueScenes with rendered pictures. While registered, each bridge
 * connection renders the pictures of all its scenes and announces them with a
 * HueSceneImageAvailableEvent.
 */
public class HueSceneImageCache {

    @Inject
    ImageCache imageCache;

    private Subscription bridgeSubscription;

    @Inject
    public HueSceneImageCache() {
    }

    public void register() {
        unregister();
        bridgeSubscription = UIEventBus.getInstance().ofType(HueBridgeConnectedEvent.class)
                .subscribe(new Action1<HueBridgeConnectedEvent>() {
                    @Override
                    public void call(HueBridgeConnectedEvent event) {
                        PHBridge bridge = PHHueSDK.getInstance().getSelectedBridge();
                        if (bridge != null) {
                            List<HueScene> scenes = new ArrayList<>();
                            for (PHScene scene : bridge.getResourceCache().getAllScenes()) {
                                scenes.add(getHueScene(scene));
                            }
                            UIEventBus.getInstance().post(new HueSceneImageAvailableEvent(scenes));
                        }
                    }
                });
    }

    public void unregister() {
        if (bridgeSubscription != null) {
            bridgeSubscription.unsubscribe();
            bridgeSubscription = null;
        }
    }

    /**
     * A scene with no colours, such as the all-off scene, with its picture.
     */
    public HueScene getScene(String sceneId, String name) {
        return withImage(new HueScene(sceneId, name, new ArrayList<Integer>()));
    }

    /**
     * The bridge's scene with the colours of its lights that are on, and its picture.
     */
    public HueScene getHueScene(PHScene scene) {
        ArrayList<Integer> colors = new ArrayList<>();
        for (PHLightState state : scene.getLightStates().values()) {
            if (Boolean.TRUE.equals(state.isOn())) {
                colors.add(state.getColor());
            }
        }
        return withImage(new HueScene(scene.getSceneIdentifier(), scene.getName(), colors));
    }

    /**
     * Renders the picture the first time a scene is seen.
     */
    private HueScene withImage(HueScene scene) {
        File file = imageCache.resolveSceneImage(scene);
        try {
            if (!file.exists()) {
                file = imageCache.saveSceneImage(scene);
            }
            scene.setImagePath(file.getAbsolutePath());
        } catch (IOException e) {
            Debug.errorWithCause("Failed to render the picture of scene " + scene.getSceneId(), e);
        }
        return scene;
    }
}
