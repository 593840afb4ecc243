/*
 * The three playback commands a music player controller accepts: toggle pause, skip forward and
 * skip back.
 */
package com.quaterel.sensorizer.android.devices.system.music;

public interface MusicPlayerController {
    void togglePause();

    void next();

    void previous();
}
