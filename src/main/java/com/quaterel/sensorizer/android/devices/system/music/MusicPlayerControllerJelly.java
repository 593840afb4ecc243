/*
 * Controls playback by broadcasting an intent with action "com.android.music.musicservicecommand"
 * and a "command" string extra through the context given at construction. Each interface method
 * maps to one fixed command string.
 */
package com.quaterel.sensorizer.android.devices.system.music;

import android.content.Context;
import android.content.Intent;

import lombok.NonNull;

public class MusicPlayerControllerJelly implements MusicPlayerController {

    @NonNull
    private Context context;

    public MusicPlayerControllerJelly(@NonNull Context context) {
        this.context = context;
    }

    private void sendCommand(String command) {
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", command);
        // The broadcast reaches any receiver registered for this action and returns no result, so
        // a player that ignores it fails silently.
        context.sendBroadcast(i);
    }

    @Override
    public void togglePause() {
        sendCommand("togglepause");
    }

    @Override
    public void next() {
        sendCommand("next");
    }

    @Override
    public void previous() {
        sendCommand("previous");
    }
}
