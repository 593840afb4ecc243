/*
 * Screen that ensures the soundbank files are downloaded before the caller continues, returning
 * RESULT_OK or RESULT_CANCELED. Once views are bound, start either launches AssetDownloaderService
 * or, when the stored flag says files exist, ends at once. Progress and completion arrive as local
 * broadcasts from the service. A counter of outstanding tasks (the download, the
 * notification-access prompt) decides when to close. At zero the activity finishes, or shows a
 * dialog if an error message was recorded.
 */
package com.quaterel.sensorizer.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.galdafen.galdafen.R;

import com.pritato.sensorizer.devices.Debug;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity
public class AssetDownloaderActivity extends Activity {

    @ViewById
    TextView statusText;

    @ViewById
    TextView hintsText;

    @ViewById
    ProgressBar progressBar;

    @Pref
    AssetDownloaderPrefs_ prefs ;

    /**
     * This must return to zero for the activity to close. Each beginTask needs a matching endTask.
     */
    private int pendingCount = 0;
    /**
     * -1 means no error. endTask treats any positive resource id as a message to show.
     */
    private int errorMessageId = -1;
    private boolean notificationPrompted = false;

    private void beginTask() {
        pendingCount++;
    }

    private void endTask() {
        pendingCount--;

        // The <= covers start's already-downloaded path, which calls endTask with no matching
        // beginTask and takes the count from 0 to -1.
        if (pendingCount <= 0) {
            if (errorMessageId > 0) {
                showResultDialog(errorMessageId);
            } else {
                finish();
            }
        }
    }

    private void showResultDialog(int message) {
        DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This result replaces whatever onDownloadFinished set: retry reports RESULT_OK
                // and exit reports RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        };

        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        };

        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.try_again_later, retryListener)
                .setNegativeButton(R.string.exit, exitListener)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void start() {
        // 100 matches the percentage scale the service broadcasts.
        progressBar.setMax(100);

        // The flag defaults to false. It is set true here on success and by the service's
        // finishDownload.
        if (!prefs.hasDownloadedFiles().get()) {
            startDownloadService();
        } else {
            setResult(RESULT_OK);
            endTask();
        }
    }

    protected void startDownloadService() {
        // The endTask in onDownloadFinished balances this count once the completion broadcast
        // arrives.
        beginTask();
        AssetDownloaderService_.createIntentBuilder(getApplicationContext())
                .action(AssetDownloaderService.ACTION_START).start();
    }

    @Receiver(actions = AssetDownloaderService.ACTION_PROGRESS_UPDATE, local = true)
    protected void onProgressReceived(Intent intent) {
        int progress = intent.getIntExtra(AssetDownloaderService.EXTRA_PROGRESS, 0);
        updateProgress(progress);
    }

    @UiThread
    protected void updateProgress(int progress) {
        progressBar.setProgress(progress);

        // past 20% progress, hide the hints and check notification access
        if (progress > 20) {
            hintsText.setVisibility(View.INVISIBLE);
            checkNotificationAccess();
        }
    }

    @Receiver(actions = AssetDownloaderService.ACTION_DOWNLOADING_COMPLETE, local = true)
    protected void onDownloadCompleteReceived(Intent intent) {
        // A missing extra reads as false and is treated as a failed download.
        boolean success = intent.getBooleanExtra(AssetDownloaderService.ACTION_DOWNLOADING_COMPLETE_SUCCESS, false);
        onDownloadFinished(success);
    }

    @UiThread
    protected void onDownloadFinished(boolean success) {
        if (!success) {
            setResult(RESULT_CANCELED);
            setErrorMessage(R.string.failed_download_soundbanks);
        } else {
            // The subclass posts this call to the main Handler, so the bar reaches 100 after this
            // method, and possibly finish, have run.
            updateProgress(100);

            setResult(RESULT_OK);
            // This is redundant with the service's own write of the same flag, but harmless since
            // both write true on success.
            prefs.hasDownloadedFiles().put(true);
        }

        endTask();
    }

    private void setErrorMessage(int message) {
        errorMessageId = message;
    }

    private void checkNotificationAccess() {
        if (!notificationPrompted) {
            notificationPrompted = true;

            // Check if notification listener is enabled, if not, prompt the user
            String notificationListenerSettings = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
            // This is a plain substring match on that whole list.
            if (notificationListenerSettings == null || !notificationListenerSettings.contains("QuateRel")) {
                // The prompt keeps the activity open. endTask runs only when the user opens
                // settings, or refuses again in the second dialog.
                beginTask();

                DialogInterface.OnClickListener openSettingsListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent settingsIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        startActivity(settingsIntent);
                        endTask();
                    }
                };

                // Refusing the first dialog does not end the task. It opens a confirmation whose
                // two buttons each call endTask once.
                DialogInterface.OnClickListener securityWarningListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AssetDownloaderActivity.this);
                        builder.setMessage(R.string.dialog_change_security_settings_confirm)
                                .setPositiveButton(R.string.open_settings, openSettingsListener)
                                .setNegativeButton(R.string.dialog_disable_remote_control, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Debug.error("User refused to enable security notification access setting. Don't say I didn't warn you!");
                                        endTask();
                                    }
                                })
                                .show();
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(AssetDownloaderActivity.this);
                builder.setMessage(R.string.dialog_change_security_settings)
                        .setPositiveButton(R.string.open_settings, openSettingsListener)
                        .setNegativeButton(R.string.dialog_disable_remote_control, securityWarningListener)
                        .show();

            }
        }
    }

}
