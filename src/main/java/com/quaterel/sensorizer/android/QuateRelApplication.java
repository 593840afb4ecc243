/*
 * Sets up the app when its process starts and tears it down on termination. The static block
 * changes SensorizerHost's default port before any instance runs. onCreate opens the log file,
 * starts push and analytics, and records paid status for each purchase event. It then clears
 * cached files when the installed version code differs from the saved one, and gives the Hue
 * device a gate that turns on Wi-Fi. onTerminate releases both subscriptions and stops analytics.
 */
package com.quaterel.sensorizer.android;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import co.galdafen.hue.R;
import co.galdafen.inapppayment.PurchaseEvent;

import com.quaterel.sensorizer.android.devices.AndroidFileManager;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.pritato.sensorizer.server.SensorizerHost;
import com.pritato.sensorizer.server.devices.home.philips.PhilipsHueDevice;
import com.galdafen.shared.AndroidAnalytics;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public class QuateRelApplication extends Application {

    /**
     * Only the latest Wi-Fi request from the Hue gate is kept here, so it can be cancelled before
     * the next one or on termination.
     */
    private Subscription wifiSubscription = null;
    private Subscription purchaseSubscription = null;

    /**
     * This is created lazily by getPreferences and cached for every later read and write.
     */
    private static SharedPreferences sharedPreferences;

    static {
        // Change the port for QuateRel
        SensorizerHost.defaultPort = 14231;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final Context context = this;

        // The log file that LogEmailer attaches, shared through the FileProvider's "logs" path.
        Debug.openLogFile(new File(getFilesDir(), "logs").getPath());

        new PushNotifications(this).initPushServices();

        AndroidAnalytics.start(context);

        subscribeToPurchases();

        // Reset saved files when the app is updated
        int version = getAppVersion(context);
        // On first launch this is -1, so the versions always differ and the caches get cleared.
        // For example, installed 12 against saved -1 clears the caches and then saves 12.
        int prevVersion = getSavedVersion();
        Log.d("QuateRelApplication", "QuateRel version " + version + " (prev. " + prevVersion + ")");
        if (version != prevVersion) {
            Log.d("QuateRelApplication", "Thanks for updating to version " + version + " from " + prevVersion
                                          + "! Clearing cached files...");
            clearCachedFiles();
            // Saving only after clearing means the clear runs once per version change, not on
            // every start.
            saveVersion(version);
        }

        /* Hue setup */
        PhilipsHueDevice.setAppName(getResources().getString(R.string.app_name));
        PhilipsHueDevice.setDeviceName(Build.MODEL);
        // Each subscription to the gate cancels any earlier Wi-Fi request and forwards each
        // enabled value to the subscriber through onNext only.
        PhilipsHueDevice.setGate(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                // The field holds one subscription, so without this a previous WifiEnabler
                // subscription would keep running and its reference would be lost.
                unsubscribeWifi();

                wifiSubscription = WifiEnabler.enableWifi(context).subscribe(
                        new Action1<Boolean>() {
                            @Override
                            public void call(Boolean enabled) {
                                subscriber.onNext(enabled);
                            }
                        });
            }
        }));
    }

    private void subscribeToPurchases() {
        // The subscription is kept so onTerminate can release it through unsubscribePurchases.
        purchaseSubscription = UIEventBus.getInstance().ofType(PurchaseEvent.class).subscribe(new Action1<PurchaseEvent>() {
            @Override
            public void call(PurchaseEvent purchaseEvent) {
                // The SKU of every purchase is recorded so push channels match what the user has
                // bought.
                new PushNotifications(getApplicationContext()).savePaidStatus(purchaseEvent.getSku());
            }
        });
    }

    /**
     * Setting the field to null after unsubscribing makes a repeated call do nothing.
     */
    private void unsubscribePurchases() {
        if (purchaseSubscription != null) {
            purchaseSubscription.unsubscribe();
            purchaseSubscription = null;
        }
    }

    @Override
    public void onTerminate() {
        unsubscribeWifi();
        unsubscribePurchases();
        AndroidAnalytics.stop();

        super.onTerminate();
    }

    /**
     * Setting the field to null makes later calls, from the gate or onTerminate, skip the
     * unsubscribe.
     */
    private void unsubscribeWifi() {
        if (wifiSubscription != null) {
            wifiSubscription.unsubscribe();
            wifiSubscription = null;
        }
    }

    /**
     * Get the previously saved app version code. Returns -1 if there is no saved version (eg when you first launch the app).
     */
    private int getSavedVersion() {
        return getPreferences().getInt("SHARED_PREF_KEY_APP_VERSION", -1);
    }

    private void saveVersion(int version) {
        // commit writes synchronously, so the saved version is stored before onCreate goes on.
        getPreferences().edit().putInt("SHARED_PREF_KEY_APP_VERSION", version).commit();
    }

    private SharedPreferences getPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = getSharedPreferences("com.quaterel.sensorizer.QuateRelApplication", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * This runs from onCreate on a version change: it clears the presets list cache first, then
     * resets the factory files.
     */
    public void clearCachedFiles() {
        AndroidFileManager fileManager = new AndroidFileManager(this);

        fileManager.clearPresetsListCache();
        fileManager.resetFactoryFiles();
    }

    /**
     * This returns 0 when the package lookup fails, and the failure is logged through Debug.
     */
    public static int getAppVersion(Context context) {
        int versionCode = 0;

        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            Debug.errorWithCause("Couldn't get application version for presets versioning.", e);
        }

        return versionCode;
    }

}
