/*
 * Launches the app through its activity, application and boot receiver with Robolectric and checks
 * its start-up. The checks cover the first-run sound bank download, the notification access
 * prompt, the local server answering on port 14231, the service notification and the Bluetooth
 * checks. They also cover preset cache clearing on a version change, purchase channels, settings
 * and the start at boot. Host drives the app one step at a time. Tests that wait on the server
 * loop on host.step() under a wall-clock limit. The first-run test sends the service's stop action
 * in a finally block and steps while port 14231 still answers, up to 100 times.
 */
package com.quaterel.sensorizer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import co.galdafen.galdafen.R;
import co.galdafen.galdafen.android.SettingsActivity;
import co.galdafen.inapppayment.PurchaseEvent;
import co.galdafen.start.Host;
import co.galdafen.start.Phone;
import co.galdafen.start.PhoneStart;

import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.quaterel.sensorizer.android.AndroidDownloader;
import com.quaterel.sensorizer.android.AndroidDownloader_;
import com.quaterel.sensorizer.android.AssetDownloaderPrefs_;
import com.quaterel.sensorizer.android.QuateRelApplication;
import com.quaterel.sensorizer.android.SensorizerService_;
import com.quaterel.sensorizer.android.devices.AndroidAudioDevice;
import com.quaterel.sensorizer.android.devices.system.music.MusicPlayerControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone app from its launcher: first run, Bluetooth check, app start, service and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppTest {

    @Test
    public void firstRunDownloadsTheSoundBanksThenStartsTheServiceAndTheWebUi() throws Exception {
        Host host = new Host();
        // Agreeing to the security-settings dialog in advance lets the first run pass the
        // notification access prompt without a tap.
        host.agreedTo.add(host.app.getString(R.string.dialog_change_security_settings));
        try {
            firstRun(host);
        } finally {
            // Sent in finally, so the service is stopped even when an assertion in firstRun fails.
            host.app.startService(new android.content.Intent(host.app, SensorizerService_.class).setAction("com.quaterel.sensorizer.ACTION_STOP"));
            // Steps while the port still answers, at most 100 times, so later tests start without
            // this server.
            for (int i = 0; i < 100 && PhoneStart.answers(14231); i++) {
                host.step();
            }
        }
    }

    private void firstRun(Host host) throws Exception {
        // The loop steps the host every 20 ms for up to 30 s until port 14231 answers; the
        // assertion after it fails the test if it never did.
        QuateRelActivity_ main = host.launch(QuateRelActivity_.class);
        long end = System.currentTimeMillis() + 30000;
        while (!PhoneStart.answers(14231) && System.currentTimeMillis() < end) {
            host.step();
            Thread.sleep(20);
        }
        assertTrue(PhoneStart.answers(14231));
        // The prompt must have been shown, even though the test had already agreed to it.
        assertTrue("notification access prompt", host.shown(R.string.dialog_change_security_settings));
        // Open settings leads to the notification-listener settings, where the user enables music control
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the dialog was agreed to, notification listener access for
        // MusicPlayerControllerService must be granted.
        assertTrue(notifications.isNotificationListenerAccessGranted(new ComponentName(host.app, MusicPlayerControllerService.class)));
        for (String bank : new String[]{"DigiPants", "Hip-Hop", "Zen-Harp"}) {
            // Each of the three banks must land in the cache's samples folder as a .dpsoundbank
            // file.
            assertTrue(bank, new File(host.app.getCacheDir(), "samples/" + bank + ".dpsoundbank").exists());
        }
        assertTrue(new AssetDownloaderPrefs_(host.app).hasDownloadedFiles().get());
        // getLaunchUrl is called by reflection and must point at the local web UI with
        // platform=android and the same port, 14231.
        assertEquals("https://localhost/index.html?platform=android&port=14231",
                ReflectionHelpers.callInstanceMethod(main, "getLaunchUrl"));

        // the service's notification: searching, with a trigger button for each of the first five inputs
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(42) == null; i++) {
            host.step();
            Thread.sleep(20);
        }
        Notification notification = shadowOf(notifications).getNotification(42);
        assertNotNull(notification);
        assertEquals(host.app.getString(R.string.notification_title), notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aFailedSoundBankShowsTheDialogAndExitCloses() throws Exception {
        Host host = new Host();
        // One failing bank, Kalimba.dpsoundbank, must be enough: within 20 s the activity
        // finishes, the failure dialog has shown and the downloaded flag stays false.
        host.failingBanks.add("Kalimba.dpsoundbank");
        QuateRelActivity_ main = host.launch(QuateRelActivity_.class);
        long end = System.currentTimeMillis() + 20000;
        while (!main.isFinishing() && System.currentTimeMillis() < end) {
            host.step();
            Thread.sleep(20);
        }
        assertTrue(main.isFinishing());
        assertTrue(host.shown(R.string.failed_download_soundbanks));
        assertFalse(new AssetDownloaderPrefs_(host.app).hasDownloadedFiles().get());

        // a failed download may be asked for again
        AndroidDownloader downloader = AndroidDownloader_.newInstance(host.app);
        final List<Exception> errors = new ArrayList<>();
        AndroidDownloader.DownloadListener listener = new AndroidDownloader.DownloadListener() {
            @Override
            public void onDownloaded(File destinationFile) {
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }
        };
        Uri kalimba = Uri.parse("http://downloads.example/soundbanks/android/Kalimba.dpsoundbank");
        File destination = new File(host.app.getCacheDir(), "samples/Kalimba.dpsoundbank");
        downloader.download(kalimba, destination, listener);
        host.step();
        downloader.download(kalimba, destination, listener);
        host.step();
        // Two errors show that the second request was tried again and not skipped because of the
        // first failure.
        assertEquals(2, errors.size());
        downloader.dispose();
    }

    /**
     * A returning user, whose sound banks are downloaded.
     */
    private QuateRelActivity_ launchReturning(boolean bluetoothOn) {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Storing the downloaded flag makes the launch take the returning user's path, without the
        // first-run download.
        new AssetDownloaderPrefs_(app).hasDownloadedFiles().put(true);
        // The null check covers noBluetoothAdapterCloses, where the shadow reports no adapter at
        // all.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        }
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(QuateRelActivity_.class).setup().get();
    }

    @Test
    public void bluetoothOffIsRequestedAndARefusalCloses() {
        QuateRelActivity_ main = launchReturning(false);
        // With Bluetooth off the activity asks for ACTION_REQUEST_ENABLE; a RESULT_CANCELED answer
        // must show the ble_required toast and finish it.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.ble_required), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noBluetoothAdapterCloses() {
        // Unsupported Bluetooth leaves the default adapter null, so the activity shows its
        // not-available toast and finishes.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        QuateRelActivity_ main = launchReturning(false);
        assertEquals("Bluetooth is not available on this device.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }

    @Test
    public void appStartClearsCachedPresetsOnANewVersionAndKeepsPurchaseChannels() throws Exception {
        QuateRelApplication app = (QuateRelApplication) org.robolectric.RuntimeEnvironment.getApplication();
        // The log file must already be set up by the application's start-up.
        assertNotNull("log file", Debug.getLogFile());
        File cached = new File(app.getCacheDir(), "presets/presets/GaldafenDefault.js");
        cached.getParentFile().mkdirs();
        // The cached preset is created before onCreate runs again, so its removal can be checked.
        assertTrue("cached file", cached.createNewFile());
        // the application keeps its preferences in a static, here from an earlier test's application
        ReflectionHelpers.setStaticField(QuateRelApplication.class, "sharedPreferences", null);
        // Stores 12345 under SHARED_PREF_KEY_APP_VERSION; the rerun onCreate must then take it as
        // a new version and delete the cached preset.
        app.getSharedPreferences("com.quaterel.sensorizer.QuateRelApplication", 0).edit()
                .putInt("SHARED_PREF_KEY_APP_VERSION", 12345).commit();
        app.onCreate();
        assertFalse(cached.exists());

        // A purchase of one_hue.01 posted on the UI bus must add the channel Paid-one_hue_01 to
        // the Paid set, with its dot turned into an underscore.
        UIEventBus.getInstance().post(new PurchaseEvent("one_hue.01"));
        Set<String> channels = app.getSharedPreferences("com.quaterel.sensorizer.PushNotifications", 0).getStringSet("Paid", null);
        assertTrue(String.valueOf(channels), channels.contains("Paid-one_hue_01"));
    }

    @Test
    public void settingsTurnSoundsOffAndShowThePriorityAndVersion() throws Exception {
        Phone phone = new Phone();
        try {
            phone.sendThenReload("/settings");
            SettingsActivity settings = null;
            // Settings opens from a web request; the phone runs 50 at a time, up to 100 times,
            // until the SettingsActivity is found.
            for (int i = 0; i < 100 && settings == null; i++) {
                phone.run(50);
                settings = phone.host.activity(SettingsActivity.class);
            }
            // The preference fragment sits in android.R.id.content; its listeners are called
            // directly, not through clicks.
            PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
            Preference sounds = fragment.findPreference("pref_enable_sounds");
            sounds.getOnPreferenceChangeListener().onPreferenceChange(sounds, false);
            // Turning sounds off must set AndroidAudioDevice.volume to exactly 0, and turning them
            // on must set it back to 1.
            assertEquals(0f, AndroidAudioDevice.volume, 0);
            sounds.getOnPreferenceChangeListener().onPreferenceChange(sounds, true);
            assertEquals(1f, AndroidAudioDevice.volume, 0);

            Preference priority = fragment.findPreference("pref_notifications_priority");
            priority.getOnPreferenceChangeListener().onPreferenceChange(priority, "2");
            // Choosing priority 2 must set the summary to entry 2 of
            // pref_notification_priority_summary.
            assertEquals(settings.getResources().getStringArray(R.array.pref_notification_priority_summary)[2], priority.getSummary());
            assertEquals("1.0", fragment.findPreference("version").getSummary());
        } finally {
            phone.stop();
        }
    }

    @Test
    public void theBootReceiverStartsTheService() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The boot receiver is called directly with ACTION_BOOT_COMPLETED; the next started
        // service must be SensorizerService_ with the start action.
        new com.quaterel.sensorizer.android.boot.OnBootReceiver().onReceive(app, new android.content.Intent(android.content.Intent.ACTION_BOOT_COMPLETED));
        android.content.Intent started = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(SensorizerService_.class.getName(), started.getComponent().getClassName());
        assertEquals("com.quaterel.sensorizer.ACTION_START", started.getAction());
    }
}
