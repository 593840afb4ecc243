package co.galdafen.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;
import android.view.KeyEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of the phone or watch that Robolectric leaves out, one step at a time: it runs
 * the services and activities the app starts (answering starts for a result) and creates those it
 * binds, lets the user answer dialogs and enable the app's notification listeners on the system's
 * settings screen, brings Wi-Fi up, plays music in another app, and acts as the DownloadManager,
 * which delivers stand-in sound banks (zips of small stored samples) in place of the download
 * server's files.
 */
public class Host {

    /**
     * Sample files in each stand-in bank.
     */
    public static final String[] BANK_SAMPLES = {"kick.wav", "snare.wav", "hat.wav", "clap.wav"};

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Banks whose download fails.
     */
    public final Set<String> failingBanks = new HashSet<>();
    /**
     * Whether the user answers a dialog with its negative button (else the positive one).
     */
    public boolean answerNo = true;
    /**
     * Messages of the alerts that the user answers with the positive button, whatever answerNo says.
     */
    public final Set<String> agreedTo = new HashSet<>();
    /**
     * The media keys that the music player's session received.
     */
    public final List<KeyEvent> playerKeys = new ArrayList<>();

    /**
     * Activities started for other apps or the system, which the host does not run.
     */
    public final List<Intent> startedElsewhere = new ArrayList<>();

    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<Activity, Activity> parents = new HashMap<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private static final Map<Long, File> downloads = new HashMap<>();
    private long nextDownload = 0;
    private int startId = 0;

    public Host() {
        Robolectric.setupContentProvider(DownloadsProvider.class, "downloads");
        // a bound service of the app is created and its onBind binder handed to the connection
        System.setProperty("robolectric.bindRealServices", "true");
        playMusic();
    }

    /**
     * Another app's music player: one active media session that handles transport controls, which
     * the system lists to the app's remote controller and which takes the media keys it is sent.
     */
    private void playMusic() {
        ISessionController session = ReflectionHelpers.createDelegatingProxy(ISessionController.class, new Object() {
            public long getFlags() {
                return MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
            }

            public boolean sendMediaButton(String packageName, KeyEvent key) {
                return playerKeys.add(key);
            }
        });
        shadowOf((MediaSessionManager) app.getSystemService(Context.MEDIA_SESSION_SERVICE))
                .addController(new MediaController(app, new MediaSession.Token(Process.myUid(), session)));
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass).setup();
        activities.add(controller);
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass);
        return controller == null ? null : (T) controller.get();
    }

    public <T extends Activity> T activity(Class<T> activityClass) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (activityClass.isInstance(controller.get()) && !controller.get().isFinishing()) {
                return activityClass.cast(controller.get());
            }
        }
        return null;
    }

    /**
     * One round of the host's work; returns after the main looper is idle.
     */
    public void step() {
        ShadowLooper.idleMainLooper();
        runStartedServices();
        runStartedActivities();
        finishActivities();
        answerDialogs();
        deliverDownloads();
        connectWifi();
        ShadowLooper.idleMainLooper();
    }

    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass = classOf(intent, Service.class);
            if (serviceClass == null) {
                continue;
            }
            ServiceController<? extends Service> controller = services.get(serviceClass);
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass, intent).create();
                services.put(serviceClass, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : new HashMap<>(services).entrySet()) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                entry.getValue().destroy();
                services.remove(entry.getKey());
            }
        }
    }

    private void runStartedActivities() {
        // a start for a result is listed twice, by its activity and by the application
        List<Intent> forResults = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity parent = controller.get();
            org.robolectric.shadows.ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowOf(parent).getNextStartedActivityForResult()) != null) {
                if (forResult.requestCode < 0) {
                    // a plain start, also listed by the application
                    continue;
                }
                forResults.add(forResult.intent);
                if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(forResult.intent.getAction())) {
                    // the system's dialog: the user turns Bluetooth on
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                    shadowOf(parent).receiveResult(forResult.intent, Activity.RESULT_OK, null);
                    continue;
                }
                Activity child = start(forResult.intent);
                if (child != null) {
                    parents.put(child, parent);
                    requestCodes.put(child, forResult.requestCode);
                }
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.equals(intent.getAction())) {
                enableNotificationListeners();
            } else if (!removeEqual(forResults, intent) && start(intent) == null) {
                startedElsewhere.add(intent);
            }
        }
    }

    /**
     * The system's notification-listener settings screen, on which the user enables the app's
     * listeners.
     */
    private void enableNotificationListeners() {
        List<String> enabled = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE), 0)) {
            ComponentName listener = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationListenerAccessGranted(listener, true);
            enabled.add(listener.flattenToString());
        }
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", TextUtils.join(":", enabled));
    }

    private static boolean removeEqual(List<Intent> intents, Intent intent) {
        for (Intent listed : intents) {
            if (listed.filterEquals(intent)) {
                return intents.remove(listed);
            }
        }
        return false;
    }

    private Activity start(Intent intent) {
        Class<? extends Activity> activityClass = classOf(intent, Activity.class);
        if (activityClass == null) {
            return null;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private void finishActivities() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                activities.remove(controller);
                Activity parent = parents.remove(activity);
                if (parent != null) {
                    shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * Answers every alert that shows, not only the latest: an earlier test's Cordova activity may
     * show its page-load timeout alert over this test's.
     */
    private void answerDialogs() {
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                boolean no = answerNo && !agreedTo.contains(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
                ((AlertDialog) dialog).getButton(no ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
    }

    /**
     * Whether an alert with the message was shown in this test.
     */
    public boolean shown(int message) {
        return alertMessages().contains(app.getString(message));
    }

    /**
     * The messages of the alerts shown in this test, also those of an earlier test's activities.
     */
    public static List<String> alertMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    private void deliverDownloads() {
        DownloadManager downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = Shadow.extract(downloadManager);
        DownloadManager.Request request;
        while ((request = shadow.getRequest(nextDownload)) != null) {
            long id = nextDownload++;
            ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
            String bank = shadowRequest.getUri().getLastPathSegment();
            boolean fails = failingBanks.contains(bank);
            if (!fails) {
                try {
                    downloads.put(id, writeBank(new File(app.getExternalCacheDir(), "downloads/" + bank)));
                } catch (IOException e) {
                    fails = true;
                }
            }
            shadowRequest.setStatus(fails ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_SUCCESSFUL);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private void connectWifi() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled() && !shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty()) {
            ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private <T> Class<? extends T> classOf(Intent intent, Class<T> type) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(type);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    /**
     * A stand-in sound bank: a zip of short tones, stored uncompressed so they play in place.
     */
    public static File writeBank(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < BANK_SAMPLES.length; i++) {
                byte[] wav = tone(220 * (i + 1));
                ZipEntry entry = new ZipEntry(BANK_SAMPLES[i]);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(wav.length);
                CRC32 crc = new CRC32();
                crc.update(wav);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(wav);
                zip.closeEntry();
            }
        }
        return file;
    }

    /**
     * A tenth of a second of a tone as 8 kHz 8-bit mono WAV.
     */
    private static byte[] tone(int hz) {
        int samples = 800;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000)));
        }
        return wav.array();
    }

    /**
     * The downloads provider: opens the file of a delivered download.
     */
    public static class DownloadsProvider extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            File file = downloads.get(Long.parseLong(uri.getLastPathSegment()));
            if (file == null) {
                throw new java.io.FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
