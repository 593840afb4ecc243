/*
 * Tests the watch app with the test acting as the phone over a DataLayer instance. One test puts a
 * preset and a scene picture on the data layer, launches the quick-launch grid and checks the
 * bytes a tap sends back. The other tests work on components directly: the onboarding activity's
 * service intents, the boot receiver, and the pull-tab overlay's drag, hide, peek and memory-trim
 * behaviour. The overlay test reads and calls private members by name through ReflectionHelpers,
 * so renaming overlay, swiperStrip, iconsAdapter, enableBackgroundImages, swipeOutOverlay or
 * peekOutOverlay breaks it.
 */
package com.galdafen.tappurwear;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.view.MotionEvent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.WindowInsets;
import android.widget.GridView;
import android.widget.ImageView;

import co.galdafen.boot.OnBootReceiver;
import co.galdafen.galdafen.GaldafenSwiperService;
import co.galdafen.galdafen.GaldafenSwiperService_;
import co.galdafen.galdafen.R;
import co.galdafen.hue.models.models.TriggerIcon;
import co.galdafen.start.Host;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataLayer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.galdafen.tappurwear.views.QuickLaunchView;
import com.galdafen.tappurwear.views.TriggerIconItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch app, with the phone played by the test on the data layer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GaldafenWearApplication.class)
public class WatchAppTest {

    private DataLayer phone;

    @After
    public void stopPhone() {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, so a few seconds at most. It returns quietly on
     * timeout, which is why every call is followed by an assertion.
     */
    private static void waitFor(Host host, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            host.step();
            Thread.sleep(20);
        }
    }

    @Test
    public void theOnboardingScreenShowsThePullTabWhileVisible() {
        // setup() runs create, start and resume, so the first service the activity started is the
        // show-indefinitely request.
        ActivityController<GaldafenActivity> screen = Robolectric.buildActivity(GaldafenActivity.class).setup();
        Intent shown = shadowOf(screen.get()).getNextStartedService();
        assertEquals(GaldafenSwiperService.ACTION_SHOW_PULL_TAB_INDEFINITELY, shown.getAction());
        // Pausing and stopping the activity must start the service again, this time with the hide
        // action.
        screen.pause().stop();
        assertEquals(GaldafenSwiperService.ACTION_HIDE_PULL_TAB, shadowOf(screen.get()).getNextStartedService().getAction());
    }

    @Test
    public void theGridShowsThePhonesPresetWithScenePicturesAndTapsGoToThePhone() throws Exception {
        final BlockingQueue<byte[]> taps = new LinkedBlockingQueue<>();
        // The port can be set with the wear.link.port system property and defaults to 14232.
        phone = new DataLayer("phone", Integer.parseInt(System.getProperty("wear.link.port", "14232")));
        // Keeps the raw payload of every message the watch sends, in order, for the assertion at
        // the end.
        phone.addListener(null, MessageApi.MessageListener.class, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent event) {
                taps.add(event.getData());
            }
        });
        phone.start();
        PutDataMapRequest preset = PutDataMapRequest.create("/preset/load");
        // Two inputs: Kick has no outputs, while Relax has a PhilipsHueMapping whose scene id is
        // relax01. So the grid should show two cells, and only the second has a scene.
        preset.getDataMap().putString("/preset/load", "{\"sensorInputs\":[{\"name\":\"Kick\",\"deviceInputIdx\":0},"
                + "{\"name\":\"Relax\",\"deviceInputIdx\":1,\"sensorOutputs\":[{\"outputMappings\":[{\"type\":\"PhilipsHueMapping\","
                + "\"scene\":{\"sceneId\":\"relax01\",\"name\":\"Relax\"}}]}]}]}");
        phone.putDataItem(preset.asPutDataRequest());
        byte[] picture = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
        // The asset name holds the same relax01 scene id that the preset's mapping uses, and the
        // Relax cell's background is expected to appear from it.
        phone.putDataItem(PutDataRequest.create("/sceneImage").putAsset("huescene_relax01.png", Asset.createFromBytes(picture)));

        Host host = new Host();
        final QuickLaunchActivity_ quickLaunch = host.launch(QuickLaunchActivity_.class);
        final GridView grid = quickLaunch.findViewById(R.id.icon_grid);
        // The preset arrives asynchronously, so the host is stepped until both inputs are cells.
        waitFor(host, () -> grid.getAdapter().getCount() == 2);
        assertEquals("Kick", ((TriggerIcon) grid.getAdapter().getItem(0)).getTitle());
        final TriggerIcon relax = (TriggerIcon) grid.getAdapter().getItem(1);
        assertEquals("Relax", relax.getScene().getName());
        // The picture loads separately from the preset, so this waits again before asserting.
        waitFor(host, () -> relax.getBackground(quickLaunch) != null);
        assertNotNull(relax.getBackground(quickLaunch));
        // on a round screen a newly built cell shows the scene picture as a circle
        TriggerIconItemView.enableRoundButtons = true;
        try {
            // A null convertView forces a newly built cell, so the flag set above takes effect.
            ImageView background = grid.getAdapter().getView(1, null, grid).findViewById(R.id.backgroundImg);
            assertTrue(((RoundedBitmapDrawable) background.getDrawable()).getCornerRadius() > 0);
        } finally {
            TriggerIconItemView.enableRoundButtons = false;
        }

        // Position 1 is the Relax cell.
        assertTrue(grid.performItemClick(null, 1, 1));
        waitFor(host, () -> !taps.isEmpty());
        // The exact six-byte payload expected for a tap on the second cell, compared element by
        // element.
        assertArrayEquals(new byte[]{(byte) 144, 1, 127, (byte) 128, 1, 0}, taps.poll());
    }

    @Test
    public void theBootReceiverStartsThePullTabOverlay() {
        // Calls the receiver directly with the application context instead of sending a broadcast.
        new OnBootReceiver().onReceive(org.robolectric.RuntimeEnvironment.getApplication(), new Intent("co.galdafen.boot"));
        assertEquals(GaldafenSwiperService_.class.getName(),
                shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theOverlayFollowsTheDragHidesAndPeeks() throws Exception {
        // Only create() runs; no start command is delivered.
        ServiceController<GaldafenSwiperService_> controller = Robolectric.buildService(GaldafenSwiperService_.class).create();
        GaldafenSwiperService service = controller.get();
        // Runs the main-looper work posted during creation before the private fields are read.
        ShadowLooper.idleMainLooper();
        QuickLaunchView overlay = ReflectionHelpers.getField(service, "overlay");
        View strip = ReflectionHelpers.getField(service, "swiperStrip");
        assertNotNull("pull tab strip", strip);
        int width = service.getResources().getDisplayMetrics().widthPixels;
        int tab = (int) service.getResources().getDimension(R.dimen.pull_tab_width);

        // hidden at the start, off the right edge
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // An x equal to the screen width puts the overlay just past the right edge.
        assertEquals(width, overlay.getX(), 0.5);

        // insets dispatched again leave the one pull tab
        overlay.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertSame(strip, ReflectionHelpers.getField(service, "swiperStrip"));

        // a touch that barely moves leaves the grid where it is
        swipe(strip, width - 5, width - 7);
        assertEquals(width, overlay.getX(), 0.5);

        // a drag on the pull tab brings the grid in with the finger
        swipe(strip, width - 5, width / 2f);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.getX() < width - tab);
        // let go where the drag began: the grid stays where it was dropped
        long now = android.os.SystemClock.uptimeMillis();
        // Ends the open gesture at the x where it began.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width - 5, 10, 0));

        // hidden again; the screen turning on peeks the pull tab out
        ReflectionHelpers.callInstanceMethod(service, "swipeOutOverlay");
        // Lets the hide animation finish before checking visibility.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // what the screen-on receiver runs once its short delay is over
        ReflectionHelpers.callInstanceMethod(service, "peekOutOverlay");
        assertEquals(View.VISIBLE, overlay.getVisibility());

        // Switches background images on first, so the check after onTrimMemory can only pass if
        // the trim turned them off.
        ReflectionHelpers.setField(ReflectionHelpers.getField(service, "iconsAdapter"), "enableBackgroundImages", true);
        service.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertFalse((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(service, "iconsAdapter"), "enableBackgroundImages"));
        // the peek retreats off the edge after a while
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        controller.destroy();
    }

    /**
     * Sends only ACTION_DOWN and a single ACTION_MOVE to the midpoint, without ACTION_UP, so
     * callers decide how the gesture ends.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
    }
}
