/*
 * Plays the watch as its own DataLayer node, named watch, beside a Phone that runs the app, and
 * checks what crosses the link between them. The watch's data listener copies each /preset/load
 * item's string into presetsOnWatch for the first test to check. The other steps send MIDI taps to
 * the phone as a message, list and connect the watch, and stop the watch so the loss is reported.
 */
package com.quaterel.sensorizer.android.devices.wear;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.DataMapItem;

import co.galdafen.start.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/**
 * The phone app linked to a watch that the test plays on the data layer.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {

    private DataLayer watch;
    private final List<String> presetsOnWatch = new ArrayList<>();
    private Phone phone;

    @Before
    public void start() throws Exception {
        // Uses the same default port as DataLayer.get(), so both sides meet unless wear.link.port
        // says otherwise.
        watch = new DataLayer("watch", Integer.parseInt(System.getProperty("wear.link.port", "14232")));
        // DataLayer never mutes a registration with a null client, so this listener hears every
        // change.
        watch.addListener(null, DataApi.DataListener.class, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer events) {
                for (DataEvent event : events) {
                    if (event.getDataItem().getUri().getPath().equals("/preset/load")) {
                        // The preset text sits under a key equal to the path.
                        presetsOnWatch.add(DataMapItem.fromDataItem(event.getDataItem()).getDataMap().getString("/preset/load"));
                    }
                }
            }
        });
        watch.start();
        phone = new Phone();
        // the link between the two comes up in the background
        for (int i = 0; i < 100 && watch.getConnectedNodes().isEmpty(); i++) {
            // Runs at most 100 rounds and leaves early once the watch sees a peer; setup goes on
            // even if none appears.
            phone.run(50);
        }
    }

    @After
    public void stop() throws Exception {
        watch.stop();
        phone.stop();
    }

    @Test
    public void tapsFromTheWatchFireInputsAndThePresetReachesTheWatch() throws Exception {
        phone.run(3000);
        assertTrue(presetsOnWatch.toString(), !presetsOnWatch.isEmpty() && presetsOnWatch.get(0).contains("\"Snare\""));

        // Throws IndexOutOfBoundsException if no peer is connected by now.
        String phoneNode = watch.getConnectedNodes().get(0).getId();
        // two taps: note on and off for key 1
        watch.sendMessage(phoneNode, "/midi", new byte[]{(byte) 144, 1, 127, (byte) 128, 1, 0});
        // the output got the tap; the input's raw values, 1 then 0, are smoothed
        String values = phone.await("\"sensorOutputValues\":[null,1.0");
        // This is a prefix match, so any value starting with 0.3 passes.
        assertTrue(values, values.contains("\"sensorValues\":[null,0.3"));
    }

    @Test
    public void devicesAreListedAndConnected() throws Exception {
        String devices = phone.request("/sensorizer/devices/list", "devices");
        assertTrue(devices, devices.contains("{\"name\":\"watch\",\"address\":\"watch\"}"));
        phone.request("/sensorizer/devices/connect watch", "\"isConnected\":true");
    }

    @Test
    public void aLostWatchIsReportedAndLookedForAgain() throws Exception {
        phone.run(3000);
        watch.stop();
        assertTrue(phone.await("toast").contains("Lost the connection to your watch."));
        phone.await("\"isConnected\":false");
    }
}
