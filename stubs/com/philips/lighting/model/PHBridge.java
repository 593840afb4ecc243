/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only.
 * The bridge itself is a stand-in too: its lights and scenes come from hue-bridge.json beside
 * these stubs, and its state (lights, granted usernames) lives as long as the process. */
package com.philips.lighting.model;

import com.google.gson.Gson;
import com.philips.lighting.hue.listener.PHSceneListener;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PHBridge {

    /**
     * What one stand-in bridge holds.
     */
    static class State {
        List<PHLight> lights;
        List<PHScene> scenes;
        Set<String> users = new HashSet<>();
    }

    private static final Map<String, State> bridges = new HashMap<>();

    final PHBridgeConfiguration configuration;
    final State state;
    private final Runnable onCacheUpdated;

    /**
     * The bridge at the IP, connected as the user; onCacheUpdated runs after each change.
     */
    public PHBridge(String ipAddress, String username, Runnable onCacheUpdated) {
        configuration = new PHBridgeConfiguration(ipAddress, username);
        state = stateOf(ipAddress);
        this.onCacheUpdated = onCacheUpdated;
    }

    private static synchronized State stateOf(String ipAddress) {
        State state = bridges.get(ipAddress);
        if (state == null) {
            state = new Gson().fromJson(new InputStreamReader(PHBridge.class.getResourceAsStream("/hue-bridge.json"),
                    StandardCharsets.UTF_8), State.class);
            state.users = Collections.synchronizedSet(new HashSet<String>());
            bridges.put(ipAddress, state);
        }
        return state;
    }

    public static boolean isUser(String ipAddress, String username) {
        return username != null && stateOf(ipAddress).users.contains(username);
    }

    /**
     * The link button: the bridge grants a new username.
     */
    public static String pressLinkButton(String ipAddress) {
        String username = UUID.randomUUID().toString().replace("-", "");
        stateOf(ipAddress).users.add(username);
        return username;
    }

    public PHBridgeResourcesCache getResourceCache() {
        return new PHBridgeResourcesCache(this);
    }

    public void updateLightState(PHLight light, PHLightState lightState) {
        for (PHLight own : state.lights) {
            if (own.getIdentifier().equals(light.getIdentifier())) {
                own.getLastKnownLightState().apply(lightState);
            }
        }
        onCacheUpdated.run();
    }

    public void activateScene(String sceneId, String groupId, PHSceneListener listener) {
        for (PHScene scene : state.scenes) {
            if (scene.getSceneIdentifier().equals(sceneId)) {
                for (PHLight light : state.lights) {
                    PHLightState lightState = scene.getLightStates().get(light.getIdentifier());
                    if (lightState != null) {
                        light.getLastKnownLightState().apply(lightState);
                    }
                }
                onCacheUpdated.run();
                listener.onSuccess();
                return;
            }
        }
        listener.onError(7, "Scene " + sceneId + " not found");
    }
}
