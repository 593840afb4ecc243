/*
 * Controls playback by sending media key codes through a single MusicPlayerControllerServiceHost
 * that every instance shares through a static field. The first constructor call creates the host
 * with its context and later instances reuse it, so their contexts are never used.
 */
package com.quaterel.sensorizer.android.devices.system.music;

import android.content.Context;
import android.view.KeyEvent;

public class MusicPlayerControllerKitKat implements MusicPlayerController {

    private static MusicPlayerControllerServiceHost serviceHost;

    /**
     * Must be created with an applicationContext.
     * Never create this in an Activity instance!
     */
    public MusicPlayerControllerKitKat(Context context) {
        // Only the first call binds the service; later contexts are ignored.
        if (serviceHost == null) {
            serviceHost = new MusicPlayerControllerServiceHost(context);
        }
    }

    /**
     * The host drops the key with a logged error while its service is not yet bound.
     */
    private void sendKey(int keyCode) {
        serviceHost.sendMediaKey(keyCode);
    }

    @Override
    public void togglePause() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
    }

    @Override
    public void next() {
        sendKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    @Override
    public void previous() {
        sendKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }


}
