package co.galdafen.galdafen.android;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.quaterel.sensorizer.QuateRel;
import com.quaterel.sensorizer.android.SensorizerService_;
import com.pritato.sensorizer.devices.Debug;

/**
 * Implementation of the main activity that uses the Sensorizer library.
 */
public class SensorizerActivity extends QuateRel {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume. Starting an already running service delivers the intent to it
        // again and does not create a second instance.
        start();
    }

    /**
     * Begins running the service, if it isn't already running.
     */
    protected void start() {
        // start up the sensorizer service
        ComponentName comp = startService(new Intent(getApplicationContext(), SensorizerService_.class)
                .setAction("com.quaterel.sensorizer.ACTION_START"));
        // startService returns null when the service component cannot be found.
        if (comp == null) {
            Debug.logTaggedError(TAG, "Failed to start SensorizerServer!");
        }
    }

}
