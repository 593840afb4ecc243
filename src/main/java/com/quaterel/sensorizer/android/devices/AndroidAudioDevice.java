/*
 * Plays sound samples through one SoundPool shared by every instance, loading each sample once and
 * remembering its sound id by file name. A sample comes either from the app assets under samples/
 * or from inside a zip sound bank obtained through AndroidFileManager. loadSample must be called
 * first to get the id that setParameter then plays. Both methods run under one static lock, so
 * loads and plays from different threads take turns.
 */
package com.quaterel.sensorizer.android.devices;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.server.AudioSoundBankSample;
import com.pritato.sensorizer.server.devices.AudioDevice;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AndroidAudioDevice implements AudioDevice {

    private Context context;
    /**
     * Shared by all instances. The first constructor call creates it.
     */
    private static SoundPool soundPool;
    /**
     * Maps a sample's file name alone, without its bank name, to its SoundPool sound id.
     */
    private static HashMap<String, Integer> sampleIds = new HashMap<>();
    /**
     * Global gain applied to every play. Because it is public and static, a change affects all
     * instances.
     */
    public static float volume = 1.0f;

    /**
     * A static lock, so it serializes calls across all instances, not just within one.
     */
    private static final Object lock = new Object[0];

    public AndroidAudioDevice(Context context) {
        this.context = context;
        if (soundPool == null) {
            // At most 12 streams play at once, on the music stream. The last argument is the
            // sample-rate conversion quality.
            soundPool = new SoundPool(12, AudioManager.STREAM_MUSIC, 0);
        }
    }

    @Override
    public int loadSample(AudioSoundBankSample sample) {
        synchronized (lock) {
            if (soundPool == null) {
                Debug.error("Failed to load! AudioDevice has been disposed already!");
                return 0;
            }

            String fileName = sample.getFileName();
            Integer soundId = sampleIds.get(fileName);

            // Only a cache miss opens a descriptor and loads the sample. A hit returns the stored
            // id without touching the pool.
            if (soundId == null) {
                try {
                    AssetFileDescriptor afd;

                    // An empty bank name means the sample is the plain asset samples/<fileName>.
                    // Otherwise fileName is an entry inside the bank zip.
                    if (sample.isBankNameEmpty()) {
                        afd = context.getAssets().openFd("samples/" + fileName);
                    }
                    else {
                        String bankName = "samples/" + sample.getSoundBankFileName();
                        // getFile copies the bank from the assets into the cache dir on first use,
                        // so the zip can be opened by its path.
                        AndroidFileManager fileManager = new AndroidFileManager(context);

                        File bankFile = fileManager.getFile(bankName);

                        ZipResourceFile resourceFile = new ZipResourceFile(bankFile.getAbsolutePath());

                        afd = resourceFile.getAssetFileDescriptor(fileName);
                    }

                    soundId = soundPool.load(afd, 1);
                    afd.close();

                    // Only a successful load is cached. A failed load returns 0 and is tried again
                    // on the next call.
                    sampleIds.put(fileName, soundId);

                } catch (IOException e) {
                    Debug.errorWithCause("Failed to load sound sample.", e);
                    return 0;
                }
            }

            return soundId;
        }
    }

    @Override
    public void setParameter(int id, double value) {
        synchronized (lock) {
            if (soundPool == null) {
                Debug.error("Failed to play! AudioDevice has been disposed already!");
                return;
            }

            // The value scales the global volume. For example, volume 0.5 and value 0.8 play at
            // 0.4; a zero or negative result plays nothing.
            float vol = volume * (float)value;
            if (vol > 0) {
                // Plays at the same left and right volume, priority 1, no loop, normal rate.
                // SoundPool returns stream id 0 when playback fails.
                int streamId = soundPool.play(id, vol, vol, 1, 0, 1);

                if (streamId == 0) {
                    Debug.error("Failed to play sound sample " + id);
                }
            }
        }
    }
}
