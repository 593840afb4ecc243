/* Stand-in for the Philips Hue SDK (not served by any registry): the called members only. */
package com.philips.lighting.hue.listener;

import com.philips.lighting.model.PHHueError;
import com.philips.lighting.model.PHScene;

import java.util.List;
import java.util.Map;

public interface PHSceneListener {
    void onScenesReceived(List<PHScene> scenes);

    void onSuccess();

    void onError(int code, String message);

    void onStateUpdate(Map<String, String> successes, List<PHHueError> errors);
}
