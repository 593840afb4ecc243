package com.quaterel.sensorizer;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import co.galdafen.galdafen.R;
import co.galdafen.galdafen.android.SensorizerActivity;

import com.quaterel.sensorizer.android.AssetDownloaderActivity_;
import com.quaterel.sensorizer.android.AssetDownloaderPrefs_;
import com.quaterel.sensorizer.android.devices.bluetooth.BluetoothDeviceFinder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Only the generated QuateRelActivity_ injects prefs and calls checkAssets, so that subclass must
 * be the one launched.
 */
@EActivity
public class QuateRelActivity extends SensorizerActivity {

    /**
     * While either flag is set, start() does nothing; onActivityResult clears each flag.
     */
    private boolean enableRequested = false, downloadRequested = false;
    
    private BluetoothAdapter bluetoothAdapter;

    @Pref
    AssetDownloaderPrefs_ prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from the generated subclass after onCreate and before onResume, so the flags it sets
     * already gate the start() in onResume.
     */
    @AfterInject
    public void checkAssets() {
        //Check if we downloadedfiles
        if (!prefs.hasDownloadedFiles().get()) {
            //Launch activity
            downloadRequested = true;
            // Request code 15 must match the branch in onActivityResult.
            startActivityForResult(
                AssetDownloaderActivity_.createIntentBuilder(this).get(),
                15);
        } else {
            //Continue
            checkBluetooth();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ensures Bluetooth is enabled, and asks the user for permission if not.
     */
    private void checkBluetooth() {
        try {
            // Throws when no usable adapter exists; the activity then closes.
            bluetoothAdapter = BluetoothDeviceFinder.getBluetoothAdapter(this);
        } catch (BluetoothDeviceFinder.BluetoothErrorException e) {
            showErrorAndFinish(e.getMessage());
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            // in case we get paused while showing the dialog
            if (!enableRequested) {
                // Set before launching, so the pause and resume around the dialog neither starts
                // nor opens it twice.
                enableRequested = true;
                startActivityForResult(enableBtIntent, 12);
            }
        } else {
            // Bluetooth is already enabled so just start
            start();
        }
    }

    private void showErrorAndFinish(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12) {
            enableRequested = false;
            // RESULT_CANCELED is 0. Other codes clear the flag without starting or finishing.
            if (resultCode == RESULT_OK) {
                // Bluetooth is now enabled, so just start
                start();
            } else if (resultCode == RESULT_CANCELED) {
                // user rejected perms.
                showErrorAndFinish(getResources().getString(R.string.ble_required));
            }
        } else if (requestCode == 15) {
            // Cleared first so checkBluetooth can reach start().
            downloadRequested = false;
            if (resultCode == RESULT_OK) {
                checkBluetooth();
            } else {
                // Any result but OK, including cancel, closes the activity.
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void start() {
        if (!downloadRequested && !enableRequested) {
            super.start();
        }
    }
}
