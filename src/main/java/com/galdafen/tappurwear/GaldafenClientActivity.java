package com.galdafen.tappurwear;

import android.app.Activity;

/**
 * Represents an Activity that maintains a {@link DeviceClient}, and handles closing it when it is
 * no longer needed.
 *
 */
public class GaldafenClientActivity extends Activity {

    protected DeviceClient client;

    /**
     * client is null from here until the next onStart. Code that may run while stopped must check
     * it.
     */
    protected void onStop() {
        // Closes the connection when the activity is no longer visible.
        client.disconnect();
        client = null;

        super.onStop();
    }

    protected void onStart() {
        super.onStart();
        client = DeviceClient.getInstance(this);
        client.connect();
    }

}
