/*
 * Shows a purchase screen for in-app products and a full subscription, lets the user pick one with
 * mutually exclusive checkboxes, and runs the billing purchase flow for the pick. setupViews
 * subscribes to ProductsManager.createIabHelper. Once setup succeeds, the helper is stored and
 * queried, and applyInventory disables and ticks the checkboxes of anything already owned.
 * onUpgradeClicked launches a purchase whose result comes back through onActivityResult into the
 * helper and then purchaseListener. That listener marks the item owned, clears the shared
 * inventory cache, posts a PurchaseEvent and switches the screen to its finished state. The
 * iabHelper field also works as a liveness flag: onDestroy disposes and nulls it, so billing
 * callbacks that arrive later return early.
 */
package co.galdafen.inapppayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.galdafen.inapppayment.models.Product;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.galdafen.shared.AndroidAnalytics;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

@EActivity
public class PaymentActivity extends Activity {
    private static final String TAG = "PaymentActivity";

    // Does the user have the full subscription?
    boolean hasSubscription = false;

    /**
     * Order matters here. prioritizeFeature may swap an entry into index 0, and the setup loop
     * binds index i to the i-th child of checkboxContainer. onUpgradeClicked buys the first ticked
     * product in this order. Each SKU contains "_" plus its feature's lowercase name, which is how
     * skuMatches ties SKUs to features.
     */
    private Product[] products = new Product[]{
            new Product("feature_hue.100", ProductsManager.Feature.Hue, R.string.product_title_hue),
            new Product("feature_tasker.99", ProductsManager.Feature.Tasker, R.string.product_title_tasker),
    };
    /**
     * Set by showFinished; once true, the upgrade button closes the screen instead of starting a
     * purchase.
     */
    private boolean finished = false;

    /**
     * Ordinal of ProductsManager.Feature taken from the launching intent; a negative value means
     * no feature was requested.
     */
    @Extra
    protected Integer featureToBuyOrdinal;

    @ViewById
    protected LinearLayout checkboxContainer;
    @ViewById
    protected CheckBox subscriptionCheckBox;
    @ViewById
    protected Button upgradeButton;
    @ViewById
    protected TextView descriptionView;

    /**
     * Guards against the checkbox listeners re-triggering each other.
     */
    private boolean updating = false;

    // The helper object
    private IabHelper iabHelper;
    /**
     * Holds the helper-setup subscription so onDestroy can end it.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    // Listener that's called when we finish query up our inventory
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query shows an alert and switches to the finished state, so the upgrade
                // button then only closes the screen.
                reportError("Failed to retrieve purchases: " + result);
                onFailure();
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Reached only after a successful query while the helper is still alive.
            applyInventory(inventory);
        }
    };
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (iabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                // User cancellation, whether reported by billing or by the helper, shows no alert.
                // It is still tracked and still clears the busy state.
                if (result.getResponse() != IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED
                        && result.getResponse() != IabHelper.IABHELPER_USER_CANCELLED) {
                    reportError("Error purchasing: " + result);
                }
                AndroidAnalytics.trackEvent("Purchases", "Error purchasing", result.getMessage());
                setBusy(false);
                return;
            }

            // Validate the purchase.
            if (!isPurchaseValid(purchase)) {
                reportError("Error purchasing. Authenticity verification failed.");
                AndroidAnalytics.trackEvent("Purchases", "Error purchasing", "Invalid developer payload");
                setBusy(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");
            String sku = purchase.getSku();
            AndroidAnalytics.trackEvent("Purchases", "Finished Purchase", sku);

            // A SKU containing "_full" is the subscription; otherwise the first product whose
            // feature matches the SKU is marked owned. Example: "feature_tasker.99" skips the
            // subscription branch and matches the Tasker product through "_tasker". If no product
            // matches, no checkbox changes.
            if (!ProductsManager.Feature.skuMatches(sku, ProductsManager.Feature.Full)) {
                for (Product product : products) {
                    if (ProductsManager.Feature.skuMatches(sku, product.getFeature())) {
                        Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                        setProductState(product, true);
                        onPurchasesChanged();
                        setBusy(false);
                        break;
                    }
                }
            }
            else {
                Log.d(TAG, "Infinite subscription purchased.");
                setSubscriptionState(true);
                onPurchasesChanged();
                setBusy(false);
            }

            // since we bought something, our inventory is different, so clear it out.
            ProductsManager.clearInventory();

            // notify listeners of the purchase
            PurchaseEvent event = new PurchaseEvent(sku);
            // Setting a message makes the event's priority TEMPORARY_SHORT instead of HIDDEN.
            event.setMessage(getResources().getText(R.string.thanks_for_purchasing).toString());
            UIEventBus.getInstance().post(event);

            // Runs for every successful purchase that passes isPurchaseValid; the next upgrade
            // click then finishes the activity.
            showFinished(true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase2);
    }

    @AfterViews
    protected void setupViews() {
        // createIabHelper builds a fresh helper for each subscription and emits it only after
        // setup succeeds. That helper is then owned here and disposed in onDestroy. A setup
        // failure shows an alert and ends in the finished state.
        subscriptions.add(ProductsManager.createIabHelper(this)
                .subscribe(new Action1<IabHelper>() {
                    @Override
                    public void call(IabHelper iabHelper) {
                        onHelperReady(iabHelper);
                    }

                    public void onHelperReady(IabHelper helper) {
                        iabHelper = helper;
                        // The result arrives in inventoryListener, which passes a successful
                        // inventory to applyInventory.
                        iabHelper.queryInventoryAsync(inventoryListener);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        onSetupError(e);
                    }

                    public void onSetupError(Throwable e) {
                        reportError("In-app purchases temporarily unavailable. Please try again later.");
                        onFailure();
                    }
                })
        );

        // Ticking the subscription unticks every product. Unticking it ticks the first product
        // that has a checkbox and unticks the rest. Example with two bound products and
        // checked=false: the first gets setChecked(true) because anyChecked is still false, and
        // the second gets setChecked(false).
        subscriptionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Prevent re-entrant updates
                if (updating) {
                    return;
                }
                // The flag stops the product listener, fired by the setChecked calls below, from
                // changing the subscription box back.
                updating = true;

                boolean anyChecked = false;
                for (Product product : products) {
                    CheckBox checkBox = product.getCheckBox();
                    if (checkBox != null) {
                        checkBox.setChecked(checked ? false : !anyChecked);
                        anyChecked = true;
                    }
                }

                updating = false;
            }
        });

        // Shared by every product checkbox. Ticking a product unticks the subscription and
        // unticking does nothing, so several products can be ticked at once.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Prevent re-entrant updates
                if (updating) {
                    return;
                }
                updating = true;

                if (checked) {
                    subscriptionCheckBox.setChecked(false);
                }

                updating = false;
            }
        };

        // Must run before the loop below, so the requested feature lands at index 0 and gets the
        // first, pre-ticked checkbox.
        prioritizeFeature();

        // Binds at most two products to the container's first two children, walking down to index
        // 0. Only index 0 starts ticked. The listener is attached after setChecked, so this
        // initial state fires no listener.
        for (int i = Math.min(products.length, 2) - 1; i >= 0; i--) {
            CheckBox checkBox = (CheckBox) checkboxContainer.getChildAt(i);
            products[i].bindCheckBox(checkBox);
            checkBox.setChecked(i == 0);
            checkBox.setOnCheckedChangeListener(listener);
        }

        AndroidAnalytics.trackEvent("Purchases", "Payment screen shown", getFeatureToBuy().name());
    }

    /**
     * Swaps the requested product with index 0. Full and None match no product and leave the order
     * unchanged. Example: requesting Tasker turns [Hue, Tasker] into [Tasker, Hue].
     */
    private void prioritizeFeature() {
        ProductsManager.Feature featureToBuy = getFeatureToBuy();
        if (featureToBuy == ProductsManager.Feature.None) {
            return;
        }

        for (int i = 0; i < products.length; i++) {
            Product product = products[i];
            if (featureToBuy.equals(product.getFeature())) {
                products[i] = products[0];
                products[0] = product;
                break;
            }
        }
    }

    private ProductsManager.Feature getFeatureToBuy() {
        // Indexes Feature.values() in declaration order: 0 Hue, 1 Tasker, 2 Full, 3 None.
        return featureToBuyOrdinal >= 0 ? ProductsManager.Feature.values()[featureToBuyOrdinal] : ProductsManager.Feature.None;
    }

    /**
     * Marks each product and the subscription owned when the inventory holds a matching purchase
     * that passes isPurchaseValid. Needs every product to have a bound checkbox, because
     * setProductState uses it directly.
     */
    private void applyInventory(Inventory inventory) {
        // Do we own each product?
        for (Product product : products) {
            Purchase premiumPurchase = ProductsManager.Feature.findPurchase(product.getFeature(), inventory);
            setProductState(product, premiumPurchase != null && isPurchaseValid(premiumPurchase));
        }

        // Do we have a subscription?
        Purchase subscriptionFullPurchase = ProductsManager.Feature.findPurchase(ProductsManager.Feature.Full, inventory);
        setSubscriptionState(subscriptionFullPurchase != null && isPurchaseValid(subscriptionFullPurchase));

        Log.d(TAG, "User " + (hasSubscription ? "HAS" : "DOES NOT HAVE") + " infinite subscription.");

        onPurchasesChanged();
        setBusy(false);

        Log.d(TAG, "Initial inventory query finished; enabling main UI.");
    }

    /**
     * An owned product's box is disabled and ticked. A box that is not owned is enabled, and its
     * tick is left as it is.
     */
    private void setProductState(Product product, boolean hasProduct) {
        CheckBox checkBox = product.getCheckBox();
        checkBox.setEnabled(!hasProduct);
        if (hasProduct) {
            checkBox.setChecked(hasProduct);
        }
    }

    /**
     * Works the same way for the subscription box, and also records the state in hasSubscription.
     */
    private void setSubscriptionState(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
        // enable or disable the subscription checkbox
        subscriptionCheckBox.setEnabled(!hasSubscription);

        if (hasSubscription) {
            subscriptionCheckBox.setChecked(hasSubscription);
        }
    }

    /**
     * Starts at most one purchase: the subscription if its box is ticked, otherwise the first
     * ticked product in array order.
     */
    @Click
    protected void onUpgradeClicked() {
        if (finished) {
            finish();
            return;
        }

        try {
            boolean started = false;
            if (subscriptionCheckBox.isChecked()) {
                // This SKU contains "_full", so purchaseListener later treats it as the
                // subscription.
                launchSubscriptionPurchase("sub_full.025");
                started = true;
            }
            else {
                // Start one time purchase for confirmed UI option.
                for (Product product : products) {
                    CheckBox checkBox = product.getCheckBox();
                    if (checkBox != null && checkBox.isChecked()) {
                        launchOneTimePurchase(product.getSku());
                        started = true;
                        break;
                    }
                }
            }

            // With nothing ticked, this ticks the subscription and calls again, which takes the
            // subscription branch, so the recursion goes only one level deep. Ticking the box also
            // fires the subscription listener, which unticks the products.
            if (!started) {
                // select subscription
                subscriptionCheckBox.setChecked(true);
                onUpgradeClicked();
            }

        }
        catch (Exception e) {
            // Any exception thrown while launching is logged and shown in a dialog instead of
            // propagating.
            Debug.logTaggedErrorWithCause(TAG, "Error launching purchase flow", e);
            reportError("Oops! Something went wrong. Please try again later.");
        }
    }

    @Click
    protected void onCancelClicked() {
        AndroidAnalytics.trackEvent("Purchases", "Cancel Purchase screen", "Cancel button");

        finish();
    }

    @Override
    public void onBackPressed() {
        AndroidAnalytics.trackEvent("Purchases", "Cancel Purchase screen", "Back button");

        super.onBackPressed();
    }

    private void launchOneTimePurchase(String sku) {
        Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
        setBusy(true);
        AndroidAnalytics.trackEvent("Purchases", "Start Purchase Onetime", sku);
        // Subscriptions use the same request code 10001, and onActivityResult hands every result
        // to the helper to match. The empty string is the developer payload.
        iabHelper.launchPurchaseFlow(this, sku, 10001, purchaseListener, "");
    }

    private void launchSubscriptionPurchase(String sku) {
        AndroidAnalytics.trackEvent("Purchases", "Start Purchase Subscription", sku);
        // Without subscription support the screen goes straight to the finished state.
        if (!iabHelper.subscriptionsAreSupported()) {
            reportError("Subscriptions not supported on your device yet. Sorry!");
            onFailure();
        }
        else {
            setBusy(true);
            Log.d(TAG, "Launching purchase flow for infinite subscription.");
            iabHelper.launchPurchaseFlow(this,
                    sku, IabHelper.ITEM_TYPE_SUBS,
                    10001, purchaseListener, "");
        }
    }

    private void onFailure() {
        showFinished(false);
    }

    /**
     * Only success hides the checkboxes and shows the thank-you text. A failure just relabels the
     * button so that it closes the screen.
     */
    private void showFinished(boolean success) {
        finished = true;
        if (upgradeButton != null) upgradeButton.setText(R.string.finish_button);
        if (success) {
            descriptionView.setText(R.string.thanks_for_purchasing);
            checkboxContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Once onDestroy has nulled the helper, results that arrive are neither handled here nor
        // passed to super.
        if (iabHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Accepts every purchase; the developer payload is read but not checked.
     */
    boolean isPurchaseValid(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        // very important:
        Log.d(TAG, "Destroying helper.");
        // Nulling the field is what makes the inventory and purchase listeners return early if
        // they fire later.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }

        // Ends the setup subscription created in setupViews.
        subscriptions.unsubscribe();
    }

    // Called after the purchase state changes; does nothing by default.
    public void onPurchasesChanged() {
    }

    // Hook for a busy indicator; does nothing by default.
    void setBusy(boolean busy) {
    }

    /**
     * Every error is tracked, logged and shown in a dialog; callers decide separately whether to
     * switch to the finished state.
     */
    void reportError(String errorMessage) {
        AndroidAnalytics.trackEvent("Purchases", "Purchase error", errorMessage);
        Log.e(TAG, "Error: " + errorMessage);
        showAlert(errorMessage);
    }

    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

}
