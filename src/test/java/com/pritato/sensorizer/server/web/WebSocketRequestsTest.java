/*
 * Checks the server's request handling from end to end, with a new Phone for each test. A test
 * sends request paths and then inspects one of four things: the JSON answer, the sounds the app's
 * pool has played, files in the app's cache directory, or the activities started. request is given
 * the path and a key the answer must contain. sendThenReload's returned string is checked as the
 * current preset. Played sounds are read by reflection from AndroidAudioDevice's static sound pool
 * through its Robolectric shadow.
 */
package com.pritato.sensorizer.server.web;

import android.media.SoundPool;

import com.quaterel.sensorizer.android.devices.AndroidAudioDevice;

import co.galdafen.galdafen.android.SettingsActivity;
import co.galdafen.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The web UI's requests, sent over the WebSocket to the phone app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketRequestsTest {

    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone();
    }

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    /**
     * Sounds played so far by the app's sound pool.
     */
    public static List<?> playedSounds() {
        // Reads AndroidAudioDevice's private static soundPool, then the playedSounds list held by
        // its Robolectric shadow.
        SoundPool soundPool = ReflectionHelpers.getStaticField(AndroidAudioDevice.class, "soundPool");
        return ReflectionHelpers.getField(Shadow.extract(soundPool), "playedSounds");
    }

    @Test
    public void reloadSendsThePresetWithItsConnectionState() throws Exception {
        String preset = phone.request("/sensorizer/presets/reload", "sensorInputs");
        // The reload answer must name the Default preset, report isConnected false and echo its
        // request path as requestId.
        assertTrue(preset, preset.contains("\"name\":\"Default\""));
        assertTrue(preset, preset.contains("\"isConnected\":false"));
        assertTrue(preset, preset.contains("\"requestId\": \"/sensorizer/presets/reload\""));
    }

    @Test
    public void triggerPlaysTheSampleFromItsSoundBank() throws Exception {
        // sampleIds maps sample file names to loaded ids; snare.wav must already be loaded for the
        // trigger to have something to play.
        Map<String, Integer> loaded = ReflectionHelpers.getStaticField(AndroidAudioDevice.class, "sampleIds");
        assertTrue(loaded.containsKey("snare.wav"));
        // The pool is a static field, so the check counts relative to the sounds already played;
        // trigger 1 must add exactly one.
        int played = playedSounds().size();
        phone.sendThenReload("/sensorizer/sensor/trigger 1");
        assertEquals(played + 1, playedSounds().size());
    }

    @Test
    public void badTriggerIndexesAreRefused() throws Exception {
        int played = playedSounds().size();
        // A non-number, a negative index and an index of 99 must each play nothing, leaving the
        // count where it was.
        phone.sendThenReload("/sensorizer/sensor/trigger x");
        phone.sendThenReload("/sensorizer/sensor/trigger -1");
        phone.sendThenReload("/sensorizer/sensor/trigger 99");
        assertEquals(played, playedSounds().size());
    }

    @Test
    public void presetsListHoldsTheFactoryAndSavedPresetsSorted() throws Exception {
        // Saving under Mine answers saved true and echoes the request path.
        assertEquals("{\"saved\":true, \"requestId\": \"/sensorizer/presets/save Mine\"}",
                phone.request("/sensorizer/presets/save Mine", "saved"));
        String list = phone.request("/sensorizer/presets/list", "presets");
        int factory = list.indexOf("\"name\":\"Default\"");
        int mine = list.indexOf("\"name\":\"Mine\"");
        // indexOf gives -1 for a missing name, so the checks need Default present and Mine after
        // it in the list text.
        assertTrue(list, factory >= 0 && mine > factory);
        // The saved preset is listed with its file name Mine.js as url.
        assertTrue(list, list.contains("\"url\":\"Mine.js\""));
    }

    @Test
    public void badPresetNamesGiveErrors() throws Exception {
        // A name holding ../ gets a save error, and loading a name that does not exist gets a load
        // error that names it.
        assertTrue(phone.request("/sensorizer/presets/save ../x", "error").contains("Error saving preset file."));
        assertTrue(phone.request("/sensorizer/presets/load Nothing", "error").contains("Failed to load preset file Nothing"));
        // a preset file that can't be read answers the request that loads it with an error
        File dir = new File(phone.host.app.getCacheDir(), "QuateRel/presets/presets");
        // Empty.js is created in the same cache folder where the autosave writes
        // current-preset.js, and loading it must give an error tied to its request.
        dir.mkdirs();
        new File(dir, "Empty.js").createNewFile();
        String error = phone.request("/sensorizer/presets/load Empty", "error");
        assertTrue(error, error.contains("\"requestId\": \"/sensorizer/presets/load Empty\""));
    }

    @Test
    public void loadSendsTheLoadedPreset() throws Exception {
        // The current preset is made with the single input Only and saved as Solo. Loading
        // GaldafenDefault.js in between brings in Kick, so the last check shows that Solo.js
        // replaced it.
        phone.sendThenReload("/sensorizer/presets/current/create [{\"name\":\"Only\",\"deviceInputIdx\":0}]");
        phone.request("/sensorizer/presets/save Solo", "saved");
        phone.request("/sensorizer/presets/load GaldafenDefault.js", "\"name\":\"Kick\"");
        String loaded = phone.request("/sensorizer/presets/load Solo.js", "sensorInputs");
        assertTrue(loaded, loaded.contains("\"name\":\"Only\"") && !loaded.contains("Kick"));
    }

    @Test
    public void currentPresetInputsAreReplacedAndAutosaved() throws Exception {
        String preset = phone.sendThenReload("/sensorizer/presets/current/update [{\"name\":\"Pad\",\"deviceInputIdx\":0},{\"name\":\"Pad2\",\"deviceInputIdx\":1}]");
        // Pad2 present and Kick gone shows the update replaced the earlier inputs instead of
        // adding to them.
        assertTrue(preset, preset.contains("\"name\":\"Pad2\"") && !preset.contains("Kick"));
        // Runs the phone 11000 so the autosave has written current-preset.js before the file is
        // read.
        phone.run(11000);
        File current = new File(phone.host.app.getCacheDir(), "QuateRel/presets/presets/current-preset.js");
        assertTrue(new String(Files.readAllBytes(current.toPath())).contains("Pad2"));
    }

    @Test
    public void samplesAndSerialPortsAreListed() throws Exception {
        String samples = phone.request("/sensorizer/samples/list", "samples");
        assertTrue(samples, samples.contains("\"Hip Hop\"") && samples.contains("\"kick.wav\""));
        // With no MIDI input devices, the answer starts with an empty midiInputDevices object.
        assertTrue(phone.request("/sensorizer/mididevices/inputs/list", "midiInputDevices").startsWith("{\"midiInputDevices\":{}"));
    }

    @Test
    public void deviceConfigNeedsAConnectedDevice() throws Exception {
        String preset = phone.sendThenReload("/sensorizer/devices/config/create [{\"name\":\"C\",\"deviceInputIdx\":0}]");
        // With no connected device, the config request still puts C into sensorConfigInputs but
        // adds no deviceMetadata.
        assertTrue(preset, preset.contains("\"sensorConfigInputs\":[{\"name\":\"C\""));
        assertFalse(preset, preset.contains("deviceMetadata"));
    }

    @Test
    public void settingsRequestOpensTheSettings() throws Exception {
        phone.sendThenReload("/settings");
        // The phone runs 500 before the SettingsActivity is looked up.
        phone.run(500);
        assertNotNull(phone.host.activity(SettingsActivity.class));
    }
}
