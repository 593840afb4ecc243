/*
 * Robolectric tests for the payment screen, push handling and the main activity's Cordova plugins.
 * Tests either drive the app through a Phone and its Host or build activities directly. They then
 * check the alerts, started intents, toasts and plugin results. After each test, Paid.clear runs,
 * so a purchase set up with Paid.own does not carry into the next test. Alerts shown by earlier
 * tests stay listed, so assertions search all alert messages for a match.
 */
package co.galdafen.inapppayment;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import co.galdafen.galdafen.R;
import co.galdafen.start.Host;
import co.galdafen.start.Phone;

import com.example.android.trivialdrivesample.util.Paid;
import com.quaterel.sensorizer.QuateRelActivity_;
import com.quaterel.sensorizer.android.QuateRelParsePushBroadcastReceiver;
import com.quaterel.sensorizer.android.QuateRelPushHandlerActivity;
import com.quaterel.sensorizer.android.SensorizerService_;
import com.quaterel.sensorizer.android.cordova.plugin.QuateRelCommandLauncher;
import com.quaterel.sensorizer.android.devices.system.SystemActionsTest;


import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Purchases (the billing stand-in answers unpaid unless a test owns a SKU), push and the web UI's
 * Cordova plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchasesPushAndPluginsTest {

    @After
    public void unpaid() {
        Paid.clear();
    }

    @Test
    public void aHueTriggerPastItsFreeTapsOpensThePaymentScreenForHue() throws Exception {
        Phone phone = new Phone();
        try {
            // Sends up to three NOTIF_TRIGGER_3 starts, running the phone for 500 after each. The
            // loop stops early once an unfinished PaymentActivity_ exists, since Host.activity
            // skips finishing activities.
            for (int tap = 0; tap < 3 && phone.host.activity(PaymentActivity_.class) == null; tap++) {
                phone.host.app.startService(new Intent(phone.host.app, SensorizerService_.class)
                        .setAction("com.quaterel.sensorizer.android.NOTIF_TRIGGER_3"));
                phone.run(500);
            }
            PaymentActivity_ payment = phone.host.activity(PaymentActivity_.class);
            assertNotNull(payment);
            // The payment screen is told what to sell through the featureToBuyOrdinal extra, so
            // the trigger must have asked for Hue's ordinal.
            assertEquals(ProductsManager.Feature.Hue.ordinal(), payment.getIntent().getSerializableExtra("featureToBuyOrdinal"));
        } finally {
            // Placed in finally, so the phone is stopped even when an assertion above fails.
            phone.stop();
        }
    }

    /**
     * Builds the payment screen from its intent builder, passing the feature's ordinal, and takes
     * it through setup.
     */
    private PaymentActivity_ paymentFor(ProductsManager.Feature feature) {
        return Robolectric.buildActivity(PaymentActivity_.class,
                PaymentActivity_.intentBuilder(RuntimeEnvironment.getApplication()).featureToBuyOrdinal(feature.ordinal()).get())
                .setup().get();
    }

    private static void idle() {
        // Runs everything posted to the main looper, so clicks and callbacks that post work take
        // effect before the assertions.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void unpaidUpgradeShowsTheFailure() {
        PaymentActivity_ payment = paymentFor(ProductsManager.Feature.Hue);
        idle();
        // The first row of purchaseCheckboxes must carry the product title of the Hue feature the
        // screen was built for.
        assertEquals(payment.getString(R.string.product_title_hue),
                ((TextView) ((android.widget.LinearLayout) payment.findViewById(R.id.purchaseCheckboxes)).getChildAt(0)).getText().toString());
        payment.findViewById(R.id.button_upgrade).performClick();
        idle();
        // among all shown alerts: an earlier test's Cordova activity may show its timeout alert too
        boolean failed = false;
        for (String message : Host.alertMessages()) {
            failed |= message.startsWith("Error purchasing");
        }
        // The failure message lists all shown alerts, so a failing run shows what appeared
        // instead.
        assertTrue(String.valueOf(Host.alertMessages()), failed);
    }

    @Test
    public void aPaidPurchaseThanksAndJoinsItsPushChannel() {
        // Owning the SKU feature_hue.100 lets the purchase succeed; the thanks text and the push
        // channel below check that it did.
        Paid.own("feature_hue.100");
        PaymentActivity_ payment = paymentFor(ProductsManager.Feature.Hue);
        idle();
        payment.findViewById(R.id.button_upgrade).performClick();
        idle();
        assertEquals(payment.getString(R.string.thanks_for_purchasing),
                ((TextView) payment.findViewById(R.id.buyDescription)).getText().toString());
        Set<String> channels = payment.getSharedPreferences("com.quaterel.sensorizer.PushNotifications", 0).getStringSet("Paid", null);
        // The channel name is the SKU with its dot turned into an underscore and "Paid-" in front:
        // feature_hue.100 gives Paid-feature_hue_100.
        assertTrue(String.valueOf(channels), channels.contains("Paid-feature_hue_100"));
    }

    @Test
    public void aPushOpensTheHandlerWhichLoadsItsUrlOrTheMainActivity() {
        // Given an empty intent, the receiver's getActivity, called by reflection, must pick
        // QuateRelPushHandlerActivity.
        assertEquals(QuateRelPushHandlerActivity.class, ReflectionHelpers.callInstanceMethod(new QuateRelParsePushBroadcastReceiver(),
                "getActivity", ReflectionHelpers.ClassParameter.from(android.content.Context.class, RuntimeEnvironment.getApplication()),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent())));
        QuateRelPushHandlerActivity handler = Robolectric.buildActivity(QuateRelPushHandlerActivity.class).setup().get();
        // An OPEN push intent without a URL, delivered through onNewIntent, must make the handler
        // start the main activity and finish itself.
        ReflectionHelpers.callInstanceMethod(handler, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent("com.parse.push.intent.OPEN")));
        assertEquals(QuateRelActivity_.class.getName(), shadowOf(handler).getNextStartedActivity().getComponent().getClassName());
        assertTrue(handler.isFinishing());
    }

    /**
     * The main activity with its Cordova plugins, as the web UI reaches them.
     */
    private CordovaWebView webView() {
        // These are set before the activity is built, because setup runs at once and reads both.
        new com.quaterel.sensorizer.android.AssetDownloaderPrefs_(RuntimeEnvironment.getApplication()).hasDownloadedFiles().put(true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        QuateRelActivity_ main = Robolectric.buildActivity(QuateRelActivity_.class).setup().get();
        // The Cordova web view is read from the activity's appView field.
        return ReflectionHelpers.getField(main, "appView");
    }

    @Test
    public void aMailtoLinkWithTheLogAttachedOpensTheEmailChooser() {
        // A true return means a plugin took the URL. With attachLog=true, the email must carry
        // log.0.txt from the app's file provider as its stream.
        assertTrue(webView().getPluginManager().onOverrideUrlLoading("mailto:help@example.org?subject=Log&body=Hi&attachLog=true"));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser; the email itself travels as its EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.org", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(Uri.parse("content://com.quaterel.sensorizer.fileprovider/logs/log.0.txt"), email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playStoreLinksOpenAsMarketLinks() {
        assertTrue(webView().getPluginManager().onOverrideUrlLoading("https://play.google.com/store/apps/details?id=org.example"));
        // The store path before details is dropped and the id query is kept, so the link opens
        // with the market scheme.
        assertEquals("market://details?id=org.example", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void chooseTaskerTaskHandlesEachTaskerState() throws Exception {
        CordovaWebView webView = webView();
        QuateRelCommandLauncher launcher = (QuateRelCommandLauncher) webView.getPluginManager().getPlugin("CommandLauncher");
        final List<PluginResult> results = new ArrayList<>();
        CallbackContext callback = new CallbackContext("1", webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        // The single argument names the action; it comes back as actionName in the result.
        JSONArray tasker = new JSONArray("[\"TaskerTask\"]");

        launcher.execute("choose", tasker, callback);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // With TaskerTask's app not installed, choose only shows the tasker_not_installed toast.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tasker_not_installed), ShadowToast.getTextOfLatestToast());

        // Installed with false, the next choose must end in the tasker_access_blocked toast.
        SystemActionsTest.installTasker(RuntimeEnvironment.getApplication(), false);
        // Cordova runs the plugin off the UI thread
        final List<Throwable> failed = new ArrayList<>();
        // Anything thrown on this thread is collected and compared with an empty list, so it fails
        // the test instead of being lost with the thread.
        Thread plugin = new Thread(() -> {
            try {
                launcher.execute("choose", tasker, callback);
            } catch (Throwable e) {
                failed.add(e);
            }
        });
        plugin.start();
        // join ensures the plugin's work is done before the looper is idled and the toast is read.
        plugin.join();
        assertEquals(new ArrayList<Throwable>(), failed);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tasker_access_blocked), ShadowToast.getTextOfLatestToast());

        // Installed with true, choose gets as far as picking a task, which the onActivityResult
        // call below answers.
        SystemActionsTest.installTasker(RuntimeEnvironment.getApplication(), true);
        launcher.execute("choose", tasker, callback);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The picked task name, Lights, travels as the result intent's data, with 237629 passed as
        // the request code.
        launcher.onActivityResult(237629, android.app.Activity.RESULT_OK, new Intent().setData(Uri.parse("Lights")));
        // Only the last result is checked, since earlier choose calls may have sent results to the
        // same callback.
        PluginResult chosen = results.get(results.size() - 1);
        assertEquals(PluginResult.Status.OK.ordinal(), chosen.getStatus());
        // The message is JSON pairing the action with the picked task: TaskerTask with Lights.
        assertEquals("{\"actionName\":\"TaskerTask\",\"command\":\"Lights\"}", chosen.getMessage());
    }
}
