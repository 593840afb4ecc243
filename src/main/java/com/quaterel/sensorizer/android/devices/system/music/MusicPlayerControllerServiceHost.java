/*
 * Binds to MusicPlayerControllerService when constructed and, once bound, forwards media key codes
 * to it. Binding is asynchronous: the constructor starts the bind with BIND_AUTO_CREATE, and
 * `service` and `bound` are set only when onServiceConnected runs, after the service has been
 * initialized and handed the client update listener. Until then, or after onServiceDisconnected
 * clears `bound`, sendMediaKey logs an error and the key is lost. All of the client update
 * listener's callbacks are empty, so playback updates from the service are accepted and ignored.
 */
package com.quaterel.sensorizer.android.devices.system.music;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RemoteController;
import android.os.IBinder;

import com.pritato.sensorizer.devices.Debug;

/**
 * RemoteController, which the listener field uses, exists only from API 19.
 */
@TargetApi(19)
public class MusicPlayerControllerServiceHost {

    /**
     * Stays non-null after a disconnect, so `bound` is what actually gates sending.
     */
    protected MusicPlayerControllerService service;
    protected boolean bound = false;


    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            try {
                // The cast works only for the service's own RCBinder; a ClassCastException is a
                // RuntimeException, so the catch below logs it and leaves the host unbound.
                MusicPlayerControllerService.RCBinder b = (MusicPlayerControllerService.RCBinder) binder;
                service = b.getService();
                service.initialize();
                service.setClientUpdateListener(clientUpdateListener);
                // Set last, so a failure in initialize or setClientUpdateListener leaves `bound`
                // false and keys are refused.
                bound = true;
            } catch (RuntimeException e) {
                Debug.errorWithCause("Failed to start music player controller.", e);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            bound = false;
        }
    };
    private RemoteController.OnClientUpdateListener clientUpdateListener = new RemoteController.OnClientUpdateListener() {
        @Override
        public void onClientChange(boolean clearing) {

        }

        @Override
        public void onClientPlaybackStateUpdate(int state) {

        }

        @Override
        public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {

        }

        @Override
        public void onClientTransportControlUpdate(int transportControlFlags) {

        }

        @Override
        public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {

        }

    };

    private Context context;


    /**
     * Must be created with an applicationContext.
     * Never create this in an Activity instance!
     */
    public MusicPlayerControllerServiceHost(Context context) {
        this.context = context;
        onStart();
    }



    private void onStart() {
        Intent serviceIntent = new Intent(context, MusicPlayerControllerService.class)
                .setAction(MusicPlayerControllerService.BIND_RC_CONTROL_SERVICE);

        // bindService returns false when the service cannot be found or bound; the connection
        // callbacks then never run and every later key is dropped.
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            Debug.error("Failed to bind Music player controller service");
        }
        Debug.error("WARNING: TODO: implement onStop for MusicPlayerControllerKitKat");
    }


    public void sendMediaKey(int keyCode) {
        if (bound && service != null) {
            service.dispatchMediaKey(keyCode);
        } else {
            Debug.error("Failed to send media event: Not bound to music player controller service.");
        }

    }


}
