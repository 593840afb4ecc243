/*
 * Keeps process-wide in-app billing state in static fields: a cached inventory, per-feature daily
 * purchase counters, and the time they were last reset. createIabHelper wraps helper setup in an
 * Observable, and getInventory builds on it to query and cache the inventory. hasPurchased reads
 * ownership from that inventory, and canPurchase adds a daily limit that depends on days since
 * install. Feature ties SKUs to features by substring, both here and on the payment screen, which
 * calls clearInventory after a purchase so the next getInventory queries billing again.
 */
package co.galdafen.inapppayment;

import android.content.Context;
import android.util.Log;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.pritato.sensorizer.devices.Debug;

import java.util.Date;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class ProductsManager {
    private static final String TAG = "ProductsManager";

    /**
     * Set only by a successful getInventory query and cleared by clearInventory; while it is set,
     * getInventory returns it without touching billing.
     */
    protected static Inventory inventory;
    /**
     * Holds only Hue and Tasker, so canPurchase treats any other feature as an invalid SKU.
     */
    private static HashMap<ProductsManager.Feature, Integer> purchaseCounts;
    /**
     * Start of the current 24-hour counting window; set when the class loads and moved forward by
     * resetCountsIfDayPassed.
     */
    private static Date lastResetTime;

    static {
        resetPurchaseCounts();

        lastResetTime = new Date();
    }

    private static void resetPurchaseCounts() {
        purchaseCounts = new HashMap<>(2);
        purchaseCounts.put(Feature.Hue, 0);
        purchaseCounts.put(Feature.Tasker, 0);
    }

    /**
     * Emits true when the feature, or Full, is already owned. Otherwise it counts the check and
     * emits true while today's count stays within getPurchaseLimit. Example: with a limit of 7 and
     * a count of 7, the next call stores 8 and emits false. Full and None emit a ProductException
     * instead.
     */
    public static Observable<Boolean> canPurchase(final Context context, final ProductsManager.Feature feature) {
        resetCountsIfDayPassed();

        // Read before the inventory lookup; the map step stores this value plus one.
        final Integer count = purchaseCounts.get(feature);
        if (count == null) {
            return Observable.error(new ProductException("Invalid SKU"));
        }

        return hasPurchased(context, feature)
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean hasPurchased) {
                        if (!hasPurchased) {
                            Integer numPurchasesDay = count + 1;
                            purchaseCounts.put(feature, numPurchasesDay);

                            // The limit is computed on every call, so the random branch can give a
                            // different limit each time.
                            int todayLimit = getPurchaseLimit(context);
                            if (numPurchasesDay > todayLimit) {
                                hasPurchased = false;
                            }
                            else {
                                hasPurchased = true;
                            }
                        }

                        return hasPurchased;
                    }
                });
    }

    /**
     * Resets once more than 24 hours have passed since the last reset, not at calendar midnight,
     * and the new window starts at now.
     */
    private static void resetCountsIfDayPassed() {
        Date now = new Date();

        if (now.getTime() > lastResetTime.getTime() + 1000 * 60 * 60 * 24) {
            resetPurchaseCounts();
            lastResetTime = now;
        }
    }

    /**
     * Returns the number of purchases to allow per day, based on days since install.
     */
    private static int getPurchaseLimit(Context context) {
        try {
            // firstInstallTime is in milliseconds since the epoch, the same unit as Date.getTime.
            long lastUpdated = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;

            // Integer division drops partial days: 8.5 days gives 8, so the limit is 7.
            long daysSinceInstall = (new Date().getTime() - lastUpdated) / (1000 * 60 * 60 * 24);
            // A negative value, from a clock set before the install time, falls through to the
            // default of 2.
            if (daysSinceInstall >= 0) {
                if (daysSinceInstall <= 7) {
                    return 50;
                }
                else if (daysSinceInstall < 10) {
                    return 7;
                }
                else {
                    // 1 or 2
                    return (int) Math.ceil(Math.random() * 2);
                }
            }
        }
        catch (Exception e) {
            // A failed lookup is logged, and the limit falls back to 2.
            Debug.logTaggedInfo("Failed to find last installed time", e.toString());
        }

        return 2;
    }


    /**
     * Cold Observable: each subscription creates its own helper and starts setup. It emits the
     * helper and completes on success, or signals a ProductException on failure. The subscriber
     * owns the emitted helper and disposes it.
     */
    public static Observable<IabHelper> createIabHelper(final Context context) {
        return Observable.create(new Observable.OnSubscribe<IabHelper>() {
            @Override
            public void call(Subscriber<? super IabHelper> subscriber) {
                startSetup(subscriber);
            }

            public void startSetup(final Subscriber<? super IabHelper> subscriber) {
                // Setup throws a RuntimeException when the key contains the marker text checked
                // below or the package name starts with com.example.
                String key = KeyMaster.hc();
                if (key.contains("CONSTRUCT_YOUR")) {
                    throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
                }
                if (context.getPackageName().startsWith("com.example")) {
                    throw new RuntimeException("Please change the sample's package name! See README.");
                }

                // Create the helper, passing it our context and the public key to verify signatures with
                Log.d(TAG, "Creating IAB helper.");
                final IabHelper iabHelper = new IabHelper(context, key);

                // enable debug logging (for a production application, you should set this to false).
                iabHelper.enableDebugLogging(true);

                // Start setup. This is asynchronous and the specified listener
                // will be called once setup completes.
                Log.d(TAG, "Starting setup.");
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "Setup finished.");

                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            subscriber.onError(new ProductException("Problem setting up in-app billing: " + result));
                            return;
                        }

                        // IAB is fully set up; hand the helper to the subscriber.
                        Log.d(TAG, "Setup successful.");
                        // Emitted from the setup callback, so delivery happens when billing setup
                        // finishes, not during subscribe.
                        subscriber.onNext(iabHelper);
                        subscriber.onCompleted();

                    }
                });
            }

        });
    }

    /**
     * Owning Full counts as owning every feature.
     */
    public static Observable<Boolean> hasPurchased(Context context, final ProductsManager.Feature feature) {
        return getInventory(context)
                .map(new Func1<Inventory, Boolean>() {

                    @Override
                    public Boolean call(Inventory inventory) {
                        return hasPurchase(inventory);
                    }

                    public Boolean hasPurchase(Inventory inventory) {
                        return Feature.findPurchase(feature, inventory) != null ||
                                Feature.findPurchase(Feature.Full, inventory) != null;
                    }
                });
    }

    public static Observable<Inventory> getInventory(final Context context) {
        // The cache is captured at call time, so a later clearInventory does not affect this
        // Observable.
        if (inventory != null) {
            return Observable.just(inventory);
        }

        // flatMap chains setup into a query on the fresh helper. A setup error skips the query and
        // reaches the subscriber.
        return createIabHelper(context)
                .flatMap(new Func1<IabHelper, Observable<Inventory>>() {
                    @Override
                    public Observable<Inventory> call(IabHelper iabHelper) {
                        return queryInventory(iabHelper);
                    }

                    public Observable<Inventory> queryInventory(final IabHelper helper) {
                        return Observable.create(new Observable.OnSubscribe<Inventory>() {
                            @Override
                            public void call(Subscriber<? super Inventory> subscriber) {
                                queryAndEmit(subscriber);
                            }

                            public void queryAndEmit(final Subscriber<? super Inventory> subscriber) {
                                helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                                    @Override
                                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                                        // Both outcomes then dispose the helper, because each
                                        // query here runs on a helper created just for it; only a
                                        // successful result is cached.
                                        if (!result.isSuccess()) {
                                            subscriber.onError(new ProductException("Failed to retrieve inventory: " + result));
                                        }
                                        else {
                                            ProductsManager.inventory = inv;
                                            subscriber.onNext(inv);
                                            subscriber.onCompleted();
                                        }

                                        // very important:
                                        helper.dispose();
                                    }
                                });
                            }
                        });
                    }
                });
    }

    public static void clearInventory() {
        inventory = null;
    }

    public static class ProductException extends Exception {
        public ProductException(String message) {
            super(message);
        }
    }

    public enum Feature {
        Hue,
        Tasker,
        Full,
        None;

        /**
         * Returns the purchase for the first owned SKU that matches and has a purchase record, or
         * null when none does.
         */
        public static Purchase findPurchase(ProductsManager.Feature feature, Inventory inventory) {
            Purchase purchase = null;
            for (String sku : inventory.getAllOwnedSkus()) {
                if (skuMatches(sku, feature)) {
                    // okay, track down the actual purchase
                    purchase = inventory.getPurchase(sku);
                    if (purchase != null) {
                        break;
                    }
                }
            }

            return purchase;
        }

        public static boolean skuMatches(String sku, ProductsManager.Feature feature) {
            // Matches by substring: "sub_full.025" contains "_full" and "feature_hue.100" contains
            // "_hue"; None looks for "_none".
            return sku.contains("_" + feature.name().toLowerCase());
        }
    }

}
