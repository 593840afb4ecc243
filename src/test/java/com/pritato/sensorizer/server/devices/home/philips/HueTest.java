package com.pritato.sensorizer.server.devices.home.philips;

import com.philips.lighting.model.PHBridge;
import com.philips.lighting.model.PHLight;
import com.pritato.sensorizer.eventbus.PresetsBus;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageAvailableEvent;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;

import co.galdafen.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Philips Hue through the web UI's requests and a preset's Hue outputs, on the stand-in bridge
 * that the hue.bridges setting puts on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class HueTest {

    private Phone phone;

    @Before
    public void start() throws Exception {
        System.setProperty("hue.bridges", "127.0.0.1");
        // a process starts the application once; here each test's application would chain its
        // Wi-Fi gate to those of the earlier tests' applications, so the chain starts anew
        ReflectionHelpers.setStaticField(PhilipsHueDevice.class, "bridgeGate", Observable.just(true));
        // Clears the static device and its count, so no PhilipsHueDevice from an earlier test's
        // application is left in these fields when onCreate runs.
        ReflectionHelpers.setStaticField(PhilipsHueDevice.class, "instance", null);
        ReflectionHelpers.setStaticField(PhilipsHueDevice.class, "refCount", 0);
        // Runs the application's start-up a second time, now with the property and static fields
        // set above.
        RuntimeEnvironment.getApplication().onCreate();
        // Built after onCreate, so the start order is property, static fields, application, then
        // Phone.
        phone = new Phone();
    }

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    private static List<PHLight> lights() {
        return new PHBridge("127.0.0.1", null, null).getResourceCache().getAllLights();
    }

    /**
     * Adds the scenes of each scene-picture announcement to the list.
     */
    private static Subscription collect(final List<HueScene> announced) {
        // The subscription lasts until the caller unsubscribes, which both callers do in a finally
        // block.
        return UIEventBus.getInstance().ofType(HueSceneImageAvailableEvent.class)
                .subscribe(new Action1<HueSceneImageAvailableEvent>() {
                    @Override
                    public void call(HueSceneImageAvailableEvent event) {
                        // One event can carry several scenes, and repeated events add theirs
                        // again, so the list may hold duplicates.
                        announced.addAll(event.getScenes());
                    }
                });
    }

    @Test
    public void bridgesAreFoundConnectedWithTheLinkButtonAndTheirScenesListed() throws Exception {
        final List<HueScene> announced = new ArrayList<>();
        // Subscribed before any request, so picture events raised by the connect and scenes
        // requests are caught.
        Subscription images = collect(announced);
        try {
            assertTrue(phone.request("/sensorizer/devices/hue/bridges", "hueBridges").contains("\"ipAddress\":\"127.0.0.1\""));
            // A successful connect answers with hueStatus set to the bridge address and echoes the
            // request path as requestId.
            assertEquals("{\"hueStatus\":\"127.0.0.1\", \"requestId\": \"/sensorizer/devices/hue/bridges/connect 127.0.0.1\"}",
                    phone.request("/sensorizer/devices/hue/bridges/connect 127.0.0.1", "hueStatus"));
            // after the device is released, the saved credentials connect again
            assertTrue(phone.request("/sensorizer/devices/hue/status", "hueStatus").contains("127.0.0.1"));

            String scenes = phone.request("/sensorizer/devices/hue/scenes", "hueScenes");
            // The scenes answer must hold the GALDAFEN_SCENE_ID_ALL_OFF entry next to the named
            // scenes Relax and Party; the whole JSON is the failure message.
            assertTrue(scenes, scenes.contains("\"sceneId\":\"GALDAFEN_SCENE_ID_ALL_OFF\"")
                    && scenes.contains("\"name\":\"Relax\"") && scenes.contains("\"name\":\"Party\""));
            // By now at least one picture event has arrived, and every scene it named must point
            // at an image file that exists on disk.
            assertFalse(announced.isEmpty());
            for (HueScene scene : announced) {
                assertTrue(scene.getImagePath(), new File(scene.getImagePath()).exists());
            }
        } finally {
            images.unsubscribe();
        }
    }

    @Test
    public void triggersActivateScenesAndTheAllOffSceneTurnsEveryLightOff() throws Exception {
        phone.request("/sensorizer/devices/hue/bridges/connect 127.0.0.1", "hueStatus");
        // Trigger 4 is expected to apply the all-off scene: after running the phone 1000, every
        // light's last known state must be off.
        phone.sendThenReload("/sensorizer/sensor/trigger 4");
        phone.run(1000);
        for (PHLight light : lights()) {
            assertFalse(light.getName(), light.getLastKnownLightState().isOn());
        }
        // Trigger 3 then sets a scene that, 500 later, leaves the first two lights on and the
        // third off; lights() is called for each check.
        phone.sendThenReload("/sensorizer/sensor/trigger 3");
        phone.run(500);
        assertTrue(lights().get(0).getLastKnownLightState().isOn());
        assertTrue(lights().get(1).getLastKnownLightState().isOn());
        assertFalse(lights().get(2).getLastKnownLightState().isOn());
    }

    @Test
    public void listedPresetsLeaveTheCurrentPresetPostedWhenScenePicturesArrive() throws Exception {
        final List<HueScene> announced = new ArrayList<>();
        // The presets are listed before subscribing and connecting, so they are already loaded
        // when the scene pictures arrive.
        phone.request("/sensorizer/presets/list", "presets");
        Subscription images = collect(announced);
        try {
            phone.request("/sensorizer/devices/hue/bridges/connect 127.0.0.1", "hueStatus");
            // Waits up to 250 runs of 20, 5000 in all, and stops early once any picture event has
            // been collected.
            for (int i = 0; i < 250 && announced.isEmpty(); i++) {
                phone.run(20);
            }
        } finally {
            images.unsubscribe();
        }
        // what the autosave writes and the watch receives
        SensorizerServer posted = PresetsBus.getInstance().asObservable().toBlocking().first();
        // first() blocks until the presets bus gives a value; that preset must still hold its 6
        // sensor inputs after the pictures arrived.
        assertEquals(6, posted.getSensorInputs().length);
    }

    @Test
    public void statusWithoutSavedCredentialsIsAnError() throws Exception {
        // No connect request is made in this test, so the status request is answered with an error
        // saying Not logged in.
        assertTrue(phone.request("/sensorizer/devices/hue/status", "error").contains("Not logged in."));
    }
}
