/*
 * Checks each system action task by loading a one-input preset whose input 0 maps to a
 * SystemActionMapping. The test fires trigger 0 and looks at what the app did. That can be
 * activities started outside the app, toasts, broadcast intents, media keys sent to the player,
 * spoken text or Wi-Fi state. fire() is the shared path: it creates the preset from a task name,
 * command and JSON arguments, runs the phone 100, then triggers and runs 300 more. nextActivity
 * reads host.startedElsewhere in start order, and awaitToast waits for a toast with a 5 s limit.
 * installTasker and TaskerPrefs make the TaskerIntent package and its prefs provider present.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.MatrixCursor;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;

import co.galdafen.start.Phone;
import net.dinglisch.android.tasker.TaskerIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * System actions fired by /sensorizer/sensor/trigger from a preset that maps an input to them.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemActionsTest {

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
     * Loads a preset whose one input runs the task, and fires it.
     */
    private void fire(String task, String command, String arguments) throws Exception {
        // arguments is inserted raw as a JSON array, while task and command go inside quotes
        // unescaped, so callers pass text that needs no JSON escaping.
        phone.sendThenReload("/sensorizer/presets/current/create [{\"name\":\"T\",\"deviceInputIdx\":0,\"sensorOutputs\":"
                + "[{\"outputMappings\":[{\"type\":\"SystemActionMapping\",\"actionName\":\"" + task + "\",\"command\":\""
                + command + "\",\"arguments\":" + arguments + "}]}]}]");
        // a tap comes after the main thread has set the task up, e.g. bound the music controller
        phone.run(100);
        phone.sendThenReload("/sensorizer/sensor/trigger 0");
        phone.run(300);
    }

    /**
     * The latest toast, once one shows (an HTTP task shows its result when the response is in).
     */
    private String awaitToast() throws InterruptedException {
        // Runs the phone 100 at a time until a toast exists or 5 s of wall-clock time pass; null
        // means no toast showed.
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            phone.run(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent nextActivity() {
        // Removes and returns the oldest activity started outside the app, or null when none is
        // left.
        return phone.host.startedElsewhere.isEmpty() ? null : phone.host.startedElsewhere.remove(0);
    }

    /**
     * Makes Tasker present with its external access as given.
     */
    public static void installTasker(Context app, boolean externalAccess) {
        // Installs a package under TaskerIntent's package name and grants the run-tasks
        // permission. It then registers TaskerPrefs under the net.dinglisch.android.tasker
        // authority.
        PackageInfo tasker = new PackageInfo();
        tasker.packageName = TaskerIntent.TASKER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(tasker);
        shadowOf((android.app.Application) app).grantPermissions(TaskerIntent.PERMISSION_RUN_TASKS);
        TaskerPrefs.externalAccess = externalAccess;
        Robolectric.setupContentProvider(TaskerPrefs.class, "net.dinglisch.android.tasker");
    }

    /**
     * Tasker's prefs provider.
     */
    public static class TaskerPrefs extends co.galdafen.start.Host.DownloadsProvider {
        /**
         * Static, so a change applies to every later query, including ones made by the running
         * service.
         */
        static boolean externalAccess;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one row: enabled is true and ext_access follows externalAccess,
            // both as strings, whatever projection or selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"enabled", "ext_access"});
            cursor.addRow(new Object[]{"true", String.valueOf(externalAccess)});
            return cursor;
        }
    }

    @Test
    public void intentTaskStartsTheIntent() throws Exception {
        fire("IntentTask", Intent.ACTION_VIEW, "[\"geo:0,0?q=cafe\"]");
        Intent intent = nextActivity();
        // The intent task must start an ACTION_VIEW activity whose data is the first argument.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("geo:0,0?q=cafe", intent.getDataString());
    }

    @Test
    public void httpTaskRequestsTheUrlAndShowsTheMatch() throws Exception {
        // Port 0 lets the system pick a free port, read back below with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lamp", exchange -> {
            byte[] body = "lamp is on".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The arguments give GET and the pattern /lamp is /it's /; the response lamp is on
            // must show as it's on, with lamp is replaced.
            fire("HttpTask", "http://127.0.0.1:" + server.getAddress().getPort() + "/lamp", "[\"GET\",\"/lamp is /it's /\"]");
            assertEquals("it's on", awaitToast());

            // a body is sent whole, whatever its characters
            server.createContext("/say", exchange -> {
                byte[] body = exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            // Clears the first toast, or awaitToast would return it at once.
            ShadowToast.reset();
            // POST with an empty pattern sends café as the body; the echoed toast must match
            // exactly, so the é survives both ways.
            fire("HttpTask", "http://127.0.0.1:" + server.getAddress().getPort() + "/say", "[\"POST\",\"\",\"café\"]");
            assertEquals("café", awaitToast());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void taskerTaskBroadcastsTheTaskOrAsksForAccess() throws Exception {
        installTasker(phone.host.app, true);
        // With external access on, the task is broadcast as ACTION_TASK named Lights.
        fire("TaskerTask", "Lights", "[\"FLASH\",\"Hi\",\"5\",\"true\"]");
        Intent task = shadowOf(phone.host.app).getBroadcastIntents().stream()
                .filter(i -> TaskerIntent.ACTION_TASK.equals(i.getAction())).findFirst().get();
        assertEquals("Lights", task.getStringExtra(TaskerIntent.EXTRA_TASK_NAME));
        // For FLASH, action1 must be 548, and its arguments come through typed: Hi as a string, 5
        // as an int and true as a boolean.
        assertEquals(548, task.getIntExtra("action1", 0));
        assertEquals("Hi", task.getStringExtra("action1arg1"));
        assertEquals(5, task.getIntExtra("action1arg2", 0));
        assertTrue(task.getBooleanExtra("action1arg3", false));

        // a plain start of the service, with no action, leaves it running
        phone.host.app.startService(new Intent(phone.host.app, com.quaterel.sensorizer.android.SensorizerService_.class));
        phone.run(100);

        // from the notification's trigger button, on the main thread, where the prompt can show
        TaskerPrefs.externalAccess = false;
        phone.host.app.startService(new Intent(phone.host.app, com.quaterel.sensorizer.android.SensorizerService_.class)
                .setAction("com.quaterel.sensorizer.android.NOTIF_TRIGGER_0"));
        phone.run(300);
        assertEquals(phone.host.app.getString(co.galdafen.galdafen.R.string.tasker_access_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(TaskerIntent.ACTION_OPEN_PREFS, nextActivity().getAction());
    }

    @Test
    public void musicControlTaskPressesAndReleasesTheCommandsKeyOnThePlayer() throws Exception {
        fire("MusicControlTask", "next", "[]");
        // The next command must give exactly two key events, down then up, both
        // KEYCODE_MEDIA_NEXT.
        assertEquals(2, phone.host.playerKeys.size());
        assertEquals(KeyEvent.ACTION_DOWN, phone.host.playerKeys.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, phone.host.playerKeys.get(1).getAction());
        for (KeyEvent key : phone.host.playerKeys) {
            assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, key.getKeyCode());
        }
    }

    @Test
    public void navigationTaskNavigatesToTheDestination() throws Exception {
        fire("NavigationTask", "Main St", "[]");
        // The space in the destination is encoded as %20 in the navigation URI.
        assertEquals("google.navigation:q=Main%20St", nextActivity().getDataString());
    }

    @Test
    public void runAppTaskLaunchesTheApp() throws Exception {
        // A launcher intent is registered for org.example.notes so the package resolves to an
        // activity to start.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.notes");
        shadowOf(phone.host.app.getPackageManager()).addResolveInfoForIntent(launcher,
                org.robolectric.shadows.ShadowResolveInfo.newResolveInfo("Notes", "org.example.notes", "org.example.notes.Main"));
        fire("RunAppTask", "org.example.notes", "[\"note\",\"milk\"]");
        Intent started = nextActivity();
        assertNotNull(started);
        // The arguments note and milk become an extra named note holding milk on the started
        // activity.
        assertEquals("milk", started.getStringExtra("note"));
    }

    @Test
    public void talkerTaskSpeaksTheCommand() throws Exception {
        fire("TalkerTask", "Hello there", "[]");
        // The command text must be the last text spoken by the latest TextToSpeech instance.
        assertEquals("Hello there", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void uberTaskOpensTheSignUpWithoutTheApp() throws Exception {
        fire("UberTask", "", "[]");
        // The app being absent here, the task must open a web page whose address starts with the
        // sign-up URL.
        assertTrue(nextActivity().getDataString().startsWith("https://m.uber.com/sign-up"));
    }

    @Test
    public void wifiTaskTurnsWifiOff() throws Exception {
        WifiManager wifi = (WifiManager) phone.host.app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned on first, so the off command has a change to make.
        wifi.setWifiEnabled(true);
        fire("WifiTask", "off", "[]");
        assertFalse(wifi.isWifiEnabled());
    }
}
