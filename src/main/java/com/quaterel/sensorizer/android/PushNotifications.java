package com.quaterel.sensorizer.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pritato.sensorizer.server.utils.Utils;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import java.util.HashSet;
import java.util.Set;

public class PushNotifications {

    private final Context context;

    public PushNotifications(Context context) {
        this.context = context;
    }

    private SharedPreferences preferences;

    public void initPushServices() {
        try {
            Parse.initialize(context, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");

            // Register this installation
            ParseInstallation.getCurrentInstallation().saveInBackground();

            // Subscribe to notifications
            ParsePush.subscribeInBackground("All", saveCallback);

            // If the user has paid before, subscribe to the paid channels.
            if (getPreferences().contains("Paid")) {
                // The "Paid" key is only written by savePaidStatus, so its presence marks a past
                // purchase; the generic Paid channel and every saved per-SKU channel are joined.
                ParsePush.subscribeInBackground("Paid", saveCallback);
                Set<String> paidChannels = getPreferences().getStringSet("Paid", new HashSet<String>());

                for (String channel : paidChannels) {
                    ParsePush.subscribeInBackground(channel, saveCallback);
                }
            }
            else {
                // User goes with the Trial channel
                ParsePush.subscribeInBackground("Trial", saveCallback);
            }
        }
        catch (Exception e) {
            // Caught and logged so a push setup failure does not abort app startup.
            Log.e("PushNotifications", "Startup failed", e);
        }
    }


    /**
     * Shared by every subscribe and unsubscribe call; it only logs the outcome.
     */
    private static SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            if (e == null) {
                Log.d("PushNotifications", "successfully subscribed to the broadcast channel.");
            }
            else {
                Log.e("PushNotifications", "Failed to subscribe for push", e);
            }
        }
    };

    public void savePaidStatus(String sku) {
        // Empty SKUs are ignored, leaving stored channels and subscriptions unchanged.
        if (Utils.isEmpty(sku)) {
            Log.e("PushNotifications", "Tried to save with empty SKU");
            return;
        }

        // Non-word characters become underscores, e.g. "pro.pack-1" gives channel
        // "Paid-pro_pack_1"; a repeated SKU adds nothing new to the set.
        try {
            // Save which SKUs you have, as it's possible to have multiple. Only sign up for channels with
            // purchases you've made.
            String channel = "Paid-" + sku.replaceAll("\\W", "_");      // make sure this channel name only has alphanumeric and underscores

            // Remember the paid channels.
            Set<String> paidChannels = getPreferences().getStringSet("Paid", new HashSet<String>());
            // Copy before adding: the set returned by getStringSet must not be modified, so a
            // changed copy is what gets stored.
            Set<String> updatedPaidChannels = new HashSet<>(paidChannels.size() + 1);
            updatedPaidChannels.addAll(paidChannels);
            updatedPaidChannels.add(channel);

            // commit writes synchronously, so the channel is stored before the subscription calls
            // start.
            getPreferences().edit().putStringSet("Paid", updatedPaidChannels).commit();

            // Unsubscribe from these generic notifications.
            ParsePush.unsubscribeInBackground("Trial", saveCallback);
            ParsePush.unsubscribeInBackground("SawPaymentScreen", saveCallback);

            // Subscribe to ones from which you want more specific updates.
            ParsePush.subscribeInBackground("Paid", saveCallback);
            ParsePush.subscribeInBackground(channel, saveCallback);
        }
        catch (Exception e) {
            Log.e("PushNotifications", "SavePaidStatus failed", e);
        }
    }

    public void subscribeToChannel(String channel) {
        ParsePush.subscribeInBackground(channel, saveCallback);
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = context.getSharedPreferences("com.quaterel.sensorizer.PushNotifications", Context.MODE_PRIVATE);
        }
        return preferences;
    }

}
