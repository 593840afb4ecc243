package com.quaterel.sensorizer.android.devices.system.music;

import android.annotation.TargetApi;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteController;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.service.notification.NotificationListenerService;
import android.view.KeyEvent;

/**
 * The notification listener that the user enables, so the app may send media keys to the player
 * through a RemoteController. MusicPlayerControllerServiceHost binds it locally.
 */
@TargetApi(19)
public class MusicPlayerControllerService extends NotificationListenerService {

    public static final String BIND_RC_CONTROL_SERVICE = "com.quaterel.sensorizer.android.devices.system.music.BIND_RC_CONTROL_SERVICE";

    private final IBinder binder = new RCBinder();
    private AudioManager audioManager;
    private RemoteController remoteController;

    public class RCBinder extends Binder {
        public MusicPlayerControllerService getService() {
            return MusicPlayerControllerService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (BIND_RC_CONTROL_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    public void initialize() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    }

    /**
     * Registers the remote controller, which reports to the listener.
     *
     * @throws RuntimeException when the app is not an enabled notification listener
     */
    public void setClientUpdateListener(RemoteController.OnClientUpdateListener listener) {
        remoteController = new RemoteController(this, listener);
        if (!audioManager.registerRemoteController(remoteController)) {
            throw new RuntimeException("Not enabled as notification listener");
        }
    }

    /**
     * Presses and releases the media key.
     */
    public void dispatchMediaKey(int keyCode) {
        long now = SystemClock.uptimeMillis();
        remoteController.sendMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        remoteController.sendMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    @Override
    public void onDestroy() {
        if (remoteController != null) {
            audioManager.unregisterRemoteController(remoteController);
        }
        super.onDestroy();
    }
}
