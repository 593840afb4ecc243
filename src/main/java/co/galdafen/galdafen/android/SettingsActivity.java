package co.galdafen.galdafen.android;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import co.galdafen.galdafen.R;

import com.quaterel.sensorizer.android.devices.AndroidAudioDevice;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEvent;
import com.pritato.sensorizer.eventbus.UIEventBus;
import com.galdafen.shared.AndroidAnalytics;

/**
 * A {@link android.preference.PreferenceActivity} that presents a set of application settings
 * in a single {@link GeneralPreferenceFragment}.
 */
public class SettingsActivity extends PreferenceActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace drops any restored fragment in the content view, so recreation never stacks two
        // copies.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new GeneralPreferenceFragment())
                .commit();
    }

    /**
     * Put a sensible summary of a preference's value in the summary (subtitle) field.
     */
    protected static void updateSummary(Preference preference, Object value) {
        //Handle based on type
        if (preference instanceof ListPreference) {
            //Get value
            String stringValue = value != null ? value.toString() : "";

            ListPreference listPreference = (ListPreference) preference;
            // Returns -1 when the value, including the empty default, matches no entry value; the
            // summary is then cleared.
            int index = listPreference.findIndexOfValue(stringValue);
            // Set the summary to reflect the new value.
            CharSequence summary = null;
            if (index >= 0) {
                // Summary texts pair with entry values by position. A value past the array's end
                // falls back to its entry label, e.g. index 3 with three summaries shows
                // getEntries()[3].
                String[] summaryArray = listPreference.getContext().getResources().getStringArray(R.array.pref_notification_priority_summary);
                if (index < summaryArray.length) {
                    summary = summaryArray[index];
                } else {
                    summary = listPreference.getEntries()[index];
                }
            }
            preference.setSummary(summary);
        }
    }

    /**
     * Handles custom changes for particular values.
     */
    public static void applyPreferenceValue(String key, Object value) {
        //Nothing to do with null
        if (value == null) {
            // A null value skips every side effect and analytics event.
            return;
        }
        // This key's value must be a Boolean, or the cast throws ClassCastException.
        if ("pref_enable_sounds".equals(key)) {
            //Check bool
            if ((boolean)value) { //Enable
                // A static volume shared by all audio; 1f is full and 0f is silent.
                AndroidAudioDevice.volume = 1f;
                AndroidAnalytics.trackEvent("Settings", "sounds enabled", "On");
            } else { //Disable
                AndroidAudioDevice.volume = 0f;
                AndroidAnalytics.trackEvent("Settings", "sounds enabled", "Off");
            }
        } else if ("pref_notifications_priority".equals(key)) {
            //Track
            AndroidAnalytics.trackEvent("Settings","Notification priority", value.toString());
            //Send notification
            PreferenceChangedEvent event = new PreferenceChangedEvent();
            event.setMessage("Changed notification priority");
            // The event reports HIDDEN priority, so it is meant as a signal, not a visible alert.
            UIEventBus.getInstance().post(event);
        }
    }

    /**
     * Custom event used to trigger UI notification
     */
    public static class PreferenceChangedEvent implements UIEvent {
        /**
         * String used to identify this event among all others
         */
        public static final String DESCRIPTION = "Preference Changed";

        private String message;

        @Override
        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        @Override
        public Priority getPriority() {
            return Priority.HIDDEN;
        }

        @Override
        public String getDescription() {
            return DESCRIPTION;
        }
    }

    /**
     * Handles updating the summary and passing the value onto the Events layer whenever any of the preferences change.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        // Called before the new value is saved, so code reached from here that reads
        // SharedPreferences still sees the old value. Returning false would block the save.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            //Values
            final String key = preference.getKey();

            //Apply value
            applyPreferenceValue(key, value);

            // Update the summary text.
            updateSummary(preference, value);

            // Lets us update the value in the preference UI
            return true;
        }
    };

    /**
     * Attaches the class-wide change handler to the given preference, ensuring the summary value is always updated.
     */
    private static void attachChangeListener(Preference preference) {
        // One static listener serves every preference and keeps no reference to the activity.
        preference.setOnPreferenceChangeListener(changeListener);
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            //Listen to preference changes to sound
            Preference soundsPref = findPreference("pref_enable_sounds");
            // findPreference returns null if pref_general lacks this key, and attaching then
            // throws.
            attachChangeListener(soundsPref);

            //Notification priority
            Preference priorityPref = findPreference("pref_notifications_priority");
            attachChangeListener(priorityPref);

            //Show the current value in the summary
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(priorityPref.getContext());
            // The listener fires only on change, so the summary is filled from the stored value
            // here. An empty default matches no entry and leaves it blank.
            String currentValue = sharedPreferences.getString(priorityPref.getKey(), //Default if needed
                    "");
            updateSummary(priorityPref, currentValue);

            //Version number
            try {
                // Flag 0 asks for no extra package data. The catch also covers a missing "version"
                // preference.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                String version = pInfo.versionName;
                Preference versionPref = findPreference("version");
                versionPref.setSummary(version);
            } catch (Exception e) {
                Debug.logTaggedError("SettingsActivity", "Failed to load version number");
            }
        }
    }
}
