/*
 * Sends analytics calls to the Debug log: start and stop log the lifecycle with the package name,
 * and each trackEvent overload funnels into trackTaggedEvent, which writes one info line joining
 * category, action and label with " / ".
 */
package com.galdafen.shared;

import android.content.Context;

import com.pritato.sensorizer.devices.Debug;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each event it is given is
 * logged.
 */
public class AndroidAnalytics {

    private static final String TAG = "Analytics";

    public static void start(Context context) {
        Debug.logTaggedInfo(TAG, "Started for " + context.getPackageName());
    }

    public static void stop() {
        Debug.logTaggedInfo(TAG, "Stopped");
    }

    public static void trackEvent(String category, String action, String label) {
        trackTaggedEvent(category, action, label, TAG);
    }

    public static void trackEvent(String category, String action, String label, String description) {
        // The description is folded into the label in parentheses, e.g. label "tap" with
        // description "x" logs "... / tap (x)".
        trackTaggedEvent(category, action, label + " (" + description + ")", TAG);
    }

    public static void trackTaggedEvent(String category, String action, String label, String tag) {
        Debug.logTaggedInfo(tag, category + " / " + action + " / " + label);
    }
}
