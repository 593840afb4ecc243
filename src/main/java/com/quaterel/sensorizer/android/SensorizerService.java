/*
 * Runs a sensor host on a background HandlerThread and keeps an ongoing foreground notification
 * whose buttons fire the host's inputs. onStartCommand queues MSG_START on serviceHandler, whose
 * startHost builds the host and then loops calling resetConnections until disposeHost sets the
 * host to null. hostLock guards the host field, which the poll loop, intent handling and
 * notification rebuilds all share, while notificationLock serializes notification builds. A button
 * tap comes back as an intent whose action is notifTriggerPrefix plus an input index;
 * triggerAction fires that input and then checks whether the mapped feature may be used. Two bus
 * subscriptions refresh the notification on settings or preset changes and show UI events as
 * toasts.
 */
package com.quaterel.sensorizer.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import co.galdafen.inapppayment.PaymentActivity_;
import co.galdafen.inapppayment.ProductsManager;
import co.galdafen.galdafen.R;
import co.galdafen.galdafen.android.SettingsActivity;

import com.quaterel.sensorizer.android.boot.OnBootReceiver;
import com.quaterel.sensorizer.android.dagger.DaggerHomeAutomationComponent;
import com.quaterel.sensorizer.android.dagger.DaggerSensorizerComponent;
import com.quaterel.sensorizer.android.devices.system.TaskerTask;
import com.quaterel.sensorizer.android.home.PhilipsHueModule;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.PresetsBus;
import com.pritato.sensorizer.eventbus.UIEvent;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.InputDevice;
import com.pritato.sensorizer.server.SensorInput;
import com.pritato.sensorizer.server.SensorOutput;
import com.pritato.sensorizer.server.SensorizerHost;
import com.pritato.sensorizer.server.SensorizerServer;
import com.pritato.sensorizer.server.devices.home.philips.PhilipsHueDevice;
import com.pritato.sensorizer.server.devices.home.philips.images.HueSceneImageCache;
import com.pritato.sensorizer.server.devices.home.philips.model.HueScene;
import com.pritato.sensorizer.server.mappings.OutputMapping;
import com.pritato.sensorizer.server.mappings.SystemActionMapping;
import com.pritato.sensorizer.server.mappings.home.PhilipsHueMapping;
import com.pritato.sensorizer.server.web.SensorizerWebSocketsServer;
import com.galdafen.shared.AndroidAnalytics;
import com.galdafen.shared.IconRepo;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.res.StringRes;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EService
public class SensorizerService extends Service {

    /**
     * Number of times per second the host is polled.
     */
    private static final long pollsPerSecond = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 2L : 20L;

    /**
     * Sleep time between polls, in milliseconds.
     */
    private static final long pollIntervalMs = 1000L / pollsPerSecond;

    /**
     * The same id is used for notify, startForeground and cancel, so all three address the one
     * ongoing notification.
     */
    private static final int NOTIFICATION_ID = 42;

    @StringRes
    protected String notificationTitle;
    @StringRes
    protected String searchingMessage;
    @StringRes
    protected String connectedMessage;
    @StringRes
    protected String stopButtonLabel;


    /**
     * rebuildNotificationContent appends an input index to this prefix to form each button's
     * action, and onStartCommand strips it off again; for example, prefix + "3" selects input 3.
     */
    private static final String notifTriggerPrefix = SensorizerService.class.getPackage().getName() + ".NOTIF_TRIGGER_";

    @SystemService
    NotificationManager notificationManager;

    /**
     * Created on the first notification that is actually shown, then reused, so title, icon and
     * ongoing flag are set only once; guarded by notificationLock.
     */
    private NotificationCompat.Builder notificationBuilder;
    private HueSceneImageCache imageCache;

    private Looper looper;
    private ServiceHandler serviceHandler;

    /**
     * Only showNotification takes this lock, and it takes hostLock inside it through
     * rebuildNotificationContent.
     */
    private final Object notificationLock = new Object[0];
    /**
     * Null whenever no host runs; it is set in startHost and cleared in disposeHost, both under
     * hostLock, and the poll loop ends as soon as it reads null.
     */
    private volatile SensorizerHost host;
    private Object hostLock = new Object();
    /**
     * Holds the value from the most recent getNotificationPriority call; every call overwrites it.
     */
    private Integer notificationPriority = null;
    /**
     * True while an entitlement check is outstanding, so further taps skip starting another check;
     * the error or completion callback clears it.
     */
    private AtomicBoolean purchaseInProgress = new AtomicBoolean(false);

    private Subscription uiEventSubscription;
    private Subscription presetsSubscription;
    /**
     * Replaced with a new RemoteViews on each rebuild and then handed to the builder in
     * showNotification.
     */
    private RemoteViews contentView;


    /**
     * Reads the notification priority from the preferences.
     *
     * @return the NotificationCompat priority to use
     */
    public int getNotificationPriority() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(SensorizerService.this);
        int priorityLevel = 0;
        // The preference is stored as a string; a value that doesn't parse falls back to 0.
        try {
            priorityLevel = Integer.valueOf(p.getString("pref_notifications_priority", "0"));
        } catch (NumberFormatException parseException) {
            priorityLevel = 0;
        }
        // Mapping: "2" gives PRIORITY_MIN, "1" gives PRIORITY_HIGH, and "0" or any other number,
        // such as "7", gives PRIORITY_MAX.
        switch (priorityLevel) {
            case 2:
                notificationPriority = NotificationCompat.PRIORITY_MIN;
                break;
            case 1:
                notificationPriority = NotificationCompat.PRIORITY_HIGH;
                break;
            case 0:
            default:
                notificationPriority = NotificationCompat.PRIORITY_MAX;
                break;
        }
        return notificationPriority;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Refresh the notification when settings change and show UI events as toasts
        uiEventSubscription = UIEventBus.getInstance().asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<UIEvent>() {

                    @Override
                    public void call(UIEvent uiEvent) {
                        // Matches either the event class or an event carrying its DESCRIPTION; the
                        // event still goes on to the toast logic below unless it is HIDDEN.
                        if (SettingsActivity.PreferenceChangedEvent.class.isInstance(uiEvent)
                                || SettingsActivity.PreferenceChangedEvent.DESCRIPTION.equals(uiEvent.getDescription())) {
                            refreshNotification();
                        }

                        // PERMANENT and TEMPORARY_LONG show a long toast, HIDDEN returns before
                        // both the toast and the analytics call, and every other priority shows a
                        // short toast.
                        int duration = Toast.LENGTH_SHORT;
                        switch (uiEvent.getPriority()) {
                            case HIDDEN:
                                // Don't show
                                return;
                            case PERMANENT:
                            case TEMPORARY_LONG:
                                duration = Toast.LENGTH_LONG;
                                break;
                            default:
                                // Keep default
                                break;
                        }

                        final String message = uiEvent.getMessage();
                        Toast.makeText(getApplicationContext(), message, duration).show();

                        AndroidAnalytics.trackEvent("UI", uiEvent.getClass().getSimpleName(), message, uiEvent.getDescription());
                    }
                });


        // The five-second debounce turns a burst of preset changes into one refresh, made five
        // seconds after the last change, on the main thread.
        presetsSubscription = PresetsBus.getInstance()
                .asObservable()
                .debounce(5L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<SensorizerServer>() {

                    @Override
                    public void call(SensorizerServer sensorizer) {
                        refreshNotification();
                    }
                });


        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.  The thread runs at
        // audio priority.
        HandlerThread thread = new HandlerThread("ServiceStartArguments", android.os.Process.THREAD_PRIORITY_AUDIO);
        // startHost blocks in its poll loop on this thread, which keeps the main thread free;
        // messages queued behind it wait until that loop ends.
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        looper = thread.getLooper();
        // onCreate runs before onStartCommand, so the handler exists before any start message is
        // sent.
        serviceHandler = new ServiceHandler(looper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.quaterel.sensorizer.ACTION_START".equals(action)) {
                Debug.logInfo("Got start command, startId: " + startId);

                synchronized (hostLock) {
                    // A second start that arrives before the queued one has run still sees null
                    // and queues another MSG_START; startHost repeats the check, and shutdown
                    // clears the queue.
                    if (host == null) {
                        Debug.logInfo("Starting host, startId: " + startId);
                        // For each start request, send a message to start a job and deliver the
                        // start ID so we know which request we're stopping when we finish the job
                        Message msg = serviceHandler.obtainMessage();
                        // arg1 carries the startId for stopSelf(int) in handleMessage, and arg2
                        // carries the message kind.
                        msg.arg1 = startId;
                        msg.arg2 = ServiceHandler.MSG_START;
                        serviceHandler.sendMessage(msg);
                    }
                }
            } else if ("com.quaterel.sensorizer.ACTION_STOP".equals(action)) {
                Debug.logInfo("Got stop command, id: " + startId);
                // Runs on the main thread; once disposeHost nulls the host, the poll loop on the
                // handler thread exits at its next pass.
                shutdown();
            } else if (action != null && action.startsWith(notifTriggerPrefix)) {
                // Notification trigger button; the action ends with the trigger index
                String triggerIdxStr = action.substring(notifTriggerPrefix.length());

                if (!TextUtils.isEmpty(triggerIdxStr)) {
                    try {
                        final int triggerIdx = Integer.valueOf(triggerIdxStr);
                        if (triggerIdx >= 0) {
                            Debug.logTaggedInfo("SensorizerService", "Clicked notif. trigger " + triggerIdxStr);
                            triggerAction(triggerIdx);
                        }
                    } catch (NumberFormatException parseEx) {
                        Debug.logTaggedErrorWithCause("SensorizerService", "Failed to parse notif trigger idx", parseEx);
                    }
                } else {
                    Debug.logTaggedError("SensorizerService", "Failed to parse notif trigger idx");
                }
            }

            Log.i("SensorizerService", "Completed galdafen SensorizerService wake lock");
            // Reached for every non-null intent whatever its action, so the intent is always
            // handed back through OnBootReceiver.completeWakefulIntent.
            OnBootReceiver.completeWakefulIntent(intent);
        }

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Fires the host input first, if a host is running; only afterwards, and only when no check is
     * in flight, does it ask ProductsManager whether the input's feature may be used, opening the
     * payment screen when it may not.
     */
    private void triggerAction(final int triggerIndex) {
        Debug.logTaggedInfo("SensorizerService", "Triggering action " + triggerIndex);

        synchronized (hostLock) {
            if (host != null) {
                host.triggerInput(triggerIndex);
            }
        }

        if (purchaseInProgress.compareAndSet(false, true)) {
            // Verify user can use this action
            final ProductsManager.Feature feature = getFeatureForIndex(triggerIndex);
            ProductsManager.canPurchase(SensorizerService.this, feature)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new rx.functions.Action1<Boolean>() {

                        @Override
                        public void call(Boolean verified) {
                            if (!verified) {
                                AndroidAnalytics.trackEvent("Purchases", "Out of free taps", String.valueOf(triggerIndex));

                                // User failed to verify. Launch purchase activity
                                PaymentActivity_.intentBuilder(SensorizerService.this.getApplicationContext())
                                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        .featureToBuyOrdinal(feature.ordinal())
                                        .start();
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {

                        @Override
                        public void call(Throwable purchaseError) {
                            // Cleared on both terminal events so that a later tap can start a new
                            // check.
                            purchaseInProgress.set(false);

                            Debug.logTaggedErrorWithCause("SensorizerService", "Error verifying purchases", purchaseError);
                            AndroidAnalytics.trackEvent("Purchases", "Error verifying purchases", purchaseError.getMessage());
                        }
                    }, new rx.functions.Action0() {

                        @Override
                        public void call() {
                            purchaseInProgress.set(false);
                        }
                    });
        }
    }

    @Nullable
    private ProductsManager.Feature getFeatureForIndex(int triggerIndex) {
        // Walks the flattened mappings in order: the first PhilipsHueMapping gives Hue, and the
        // first SystemActionMapping whose action name equals TaskerTask's simple class name gives
        // Tasker. With no host or an out-of-range index the list is empty and the result is null.
        for (OutputMapping mapping : getOutputMappings(getInputAt(triggerIndex))) {
            if (mapping instanceof PhilipsHueMapping) {
                return ProductsManager.Feature.Hue;
            }
            if (mapping instanceof SystemActionMapping && TaskerTask.class.getSimpleName().equals(((SystemActionMapping) mapping).getActionName())) {
                return ProductsManager.Feature.Tasker;
            }
        }
        return null;
    }


    /**
     * Runs on the handler thread and returns only after the host has been disposed.
     */
    protected void startHost() {
        synchronized (hostLock) {
            if (host != null) {
                Debug.logInfo("SensorizerService already started.");
                return;
            }


            // Puts the scene image cache on PhilipsHueDevice before the host is built.
            initHueCache();

            Log.d("SensorizerService", "Service started");

            host = DaggerSensorizerComponent.builder()
                    .setAndroidDeviceModule(new AndroidDeviceModule(getApplicationContext()))
                    .build()
                    .getSensorizerHost();

            host.setup();

            // Switches the notification text between the connected and searching messages as
            // devices come and go.
            host.addConnectionListener(new SensorizerServer.DeviceConnectionListener() {
                @Override
                public void onConnect(InputDevice device) {
                    showNotification(connectedMessage);
                }

                @Override
                public void onDisconnect() {
                    showNotification(searchingMessage);
                }
            });

            host.startAutoConnect();

            registerRequestHandler();
            applySoundSetting();
        }

        // If the host has no inputs yet, rebuildNotificationContent returns false and nothing is
        // shown here.
        showNotification(searchingMessage);

        // Poll the host until it is disposed
        while (true) {
            // Each pass takes hostLock only for the null check and resetConnections, and sleeps
            // outside it, so disposeHost can take the lock between polls. Interrupts are ignored,
            // so only a null host ends the loop.
            synchronized (hostLock) {
                if (host == null) {
                    break;
                }

                host.resetConnections();
            }

            try {
                Thread.sleep(pollIntervalMs);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    private void registerRequestHandler() {
        // A "/settings" request opens SettingsActivity in a new task and returns true; any other
        // path returns false and is left unhandled here.
        host.getWebSocketsServer().addRequestHandler(new SensorizerWebSocketsServer.RequestHandler() {
            @Override
            public boolean handle(String request, String[] tokens, String requestPath) {
                if ("/settings".equals(requestPath)) {
                    Intent intent = new Intent(SensorizerService.this, SettingsActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return true;
                }

                return false;
            }
        });
    }

    protected void applySoundSetting() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Defaults to true when unset, and is pushed through SettingsActivity.applyPreferenceValue
        // on each host start.
        boolean enableSounds = sharedPref.getBoolean("pref_enable_sounds", true);
        SettingsActivity.applyPreferenceValue("pref_enable_sounds", enableSounds);
    }

    void shutdown() {
        Log.d("SensorizerService", "Service stopping");
        // A start still queued behind the running host's poll loop would start a new host.
        serviceHandler.removeCallbacksAndMessages(null);
        // Disposing the host ends the poll loop; stopSelf() with no id stops the service whatever
        // start ids are outstanding.
        disposeHost();

        stopSelf();
    }

    private void disposeHost() {
        synchronized (hostLock) {
            if (host != null) {
                // Dispose and clear happen together under hostLock, so the poll loop never calls
                // resetConnections on a disposed host.
                host.dispose();
                host = null;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    @Override
    public void onDestroy() {
        // The host is disposed before looper.quit so the poll loop can leave the thread; the bus
        // subscriptions are dropped so they no longer call into the destroyed service.
        releaseHueCache();
        disposeHost();
        looper.quit();

        cancelNotification();

        if (uiEventSubscription != null) {
            uiEventSubscription.unsubscribe();
            uiEventSubscription = null;
        }
        if (presetsSubscription != null) {
            presetsSubscription.unsubscribe();
            presetsSubscription = null;
        }
    }

    private void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
    }

    protected void refreshNotification() {
        showNotification(null);
    }

    void showNotification(String notificationMessage) {
        synchronized (notificationLock) {
            // Builds and posts only when a host is running with at least one input; otherwise any
            // notification already shown stays unchanged.
            if (rebuildNotificationContent()) {
                int notificationPriority = getNotificationPriority();
                if (notificationBuilder == null) {
                    notificationBuilder = new NotificationCompat.Builder(this)
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setSmallIcon(R.drawable.icon_galdafen_notification)
                            .setContentTitle(notificationTitle)
                            .setOngoing(true)
                            .setOnlyAlertOnce(true);
                }

                notificationBuilder.setContent(contentView);
                notificationBuilder.setPriority(notificationPriority);
                // A null message, as on a preset change, keeps the last connection state shown.
                if (notificationMessage != null) {
                    notificationBuilder.setContentText(notificationMessage);
                }

                Notification notification = notificationBuilder.build();
                notificationManager.notify(NOTIFICATION_ID, notification);
                // Each successful build also re-posts the notification as the foreground one,
                // which keeps the service in the foreground.
                startForeground(NOTIFICATION_ID, notification);
            }
        }
    }

    private boolean rebuildNotificationContent() {
        synchronized (hostLock) {
            // A new RemoteViews is created even when false is returned, so contentView is replaced
            // on every call.
            contentView = new RemoteViews(getPackageName(), R.layout.notification_quicklaunch_fake);

            if (host == null) {
                return false;
            }

            SensorInput[] sensorInputs = host.getSensorInputs();
            if (sensorInputs != null) {
                Debug.logTaggedInfo("SensorizerService", "Rebuilding notification with " + sensorInputs.length + " inputs");

                if (sensorInputs.length > 0) {
                    IconRepo iconRepo = new IconRepo(this);

                    // The holder is cleared first so buttons don't pile up, and only the first
                    // five inputs get buttons; with 8 inputs, indices 0 to 4 are shown.
                    contentView.removeAllViews(R.id.notif_holder);
                    int max = 5;
                    for (int i = 0; i < Math.min(max, sensorInputs.length); i++) {
                        SensorInput input = sensorInputs[i];

                        String name = input.getName();

                        Debug.logTaggedInfo("SensorizerService", "Building icon " + name);

                        Intent triggerEventIntent = new Intent(getApplicationContext(), SensorizerService_.class)
                                .setAction(notifTriggerPrefix + i);
                        // Each button has its own request code (10 to 14) and action, so their
                        // PendingIntents stay distinct; the index i in the action is what
                        // onStartCommand parses back.
                        final PendingIntent useIntent = PendingIntent.getService(getApplicationContext(), i + 10, triggerEventIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                        RemoteViews icon = new RemoteViews(getPackageName(), co.galdafen.hue.R.layout.trigger_icon_item);
                        icon.setOnClickPendingIntent(co.galdafen.hue.R.id.button, useIntent);
                        icon.setTextViewText(co.galdafen.hue.R.id.triggerLabel, name);
                        icon.setImageViewResource(co.galdafen.hue.R.id.icon, iconRepo.getIconResId(input));

                        // If the input maps to a Hue scene, show the scene image as background
                        final HueScene hueScene = getHueScene(input);
                        if (hueScene != null) {
                            try {
                                // Uses the scene's image path as a file URI; a failure is logged
                                // and the icon is kept without a background.
                                icon.setImageViewUri(co.galdafen.hue.R.id.backgroundImg, Uri.parse("file://" + hueScene.getImagePath()));

                                // Let the image shine through
                                icon.setImageViewResource(co.galdafen.hue.R.id.button, co.galdafen.hue.R.drawable.trigger_icon_shim);
                            } catch (Exception e) {
                                Debug.errorWithCause("Failed to parse scene bg image uri ", e);
                            }
                        }

                        contentView.addView(R.id.notif_holder, icon);
                    }

                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Returns null when there is no host, no input array, an index past the end, or an empty slot.
     */
    private SensorInput getInputAt(int triggerIdx) {
        synchronized (hostLock) {
            if (host != null) {
                final SensorInput[] sensorInputs = host.getSensorInputs();
                if (sensorInputs != null && triggerIdx < sensorInputs.length) {
                    final SensorInput input = sensorInputs[triggerIdx];
                    if (input != null) {
                        return input;
                    }
                }
            }
        }
        return null;
    }

    private ArrayList<OutputMapping> getOutputMappings(SensorInput input) {
        // Flattens the mappings of all of the input's outputs in order; a null input gives an
        // empty list.
        ArrayList<OutputMapping> mappings = new ArrayList<>(2);
        if (input != null) {
            SensorOutput[] sensorOutputs = input.sensorOutputs;
            if (sensorOutputs != null && sensorOutputs.length > 0) {
                for (SensorOutput output : sensorOutputs) {
                    for (OutputMapping mapping : output.outputMappings) {
                        mappings.add(mapping);
                    }
                }
            }
        }
        return mappings;
    }

    /**
     * Returns the scene of the first PhilipsHueMapping, or null when there is none.
     */
    private HueScene getHueScene(SensorInput input) {
        for (OutputMapping mapping : getOutputMappings(input)) {
            if (mapping instanceof PhilipsHueMapping) {
                PhilipsHueMapping hueMapping = (PhilipsHueMapping) mapping;
                return hueMapping.getScene();
            }
        }
        return null;
    }


    /**
     * Handles messages on the HandlerThread's looper; MSG_START blocks in startHost until the host
     * is disposed.
     */
    private final class ServiceHandler extends Handler {

        public static final int MSG_START = 1;
        public static final int MSG_STOP = 2;

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg2) {
                case MSG_START:
                    startHost();
                    break;
                // Falls through to default, which only breaks.
                case MSG_STOP:
                    shutdown();
                default:
                    break;
            }

            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            stopSelf(msg.arg1);
        }
    }

    /**
     * Builds a fresh cache, installs it as PhilipsHueDevice's static image cache and registers it;
     * releaseHueCache undoes the registration in onDestroy.
     */
    private void initHueCache() {
        imageCache = DaggerHomeAutomationComponent.builder()
                .setPhilipsHueModule(new PhilipsHueModule(getApplicationContext()))
                .build()
                .getSceneImageCache();

        PhilipsHueDevice.setImageCache(imageCache);

        imageCache.register();
    }

    private void releaseHueCache() {
        if (imageCache != null) {
            imageCache.unregister();
            imageCache = null;
        }
    }

}
