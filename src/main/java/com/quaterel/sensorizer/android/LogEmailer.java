/*
 * Opens the user's mail app through a chooser, either with the debug log attached or with any
 * given content URI. sendEmailWithLogs gets the log file from Debug, converts it to a shareable
 * content URI, logs what it got and passes it to sendEmail. sendEmail fills in the subject,
 * recipient and body, and it attaches the file only when a URI is present.
 */
package com.quaterel.sensorizer.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import co.galdafen.galdafen.R;

import com.pritato.sensorizer.devices.Debug;

import java.io.File;

public class LogEmailer {

    private final Context context;

    public LogEmailer(Context context) {
        this.context = context;
    }

    public void sendEmailWithLogs(String email, String subject, String message) {
        File file = Debug.getLogFile();

        Uri fileAttachment = null;
        if (file != null) {
            try {
                // FileProvider throws IllegalArgumentException for a file outside its configured
                // paths, and that is caught so the email still goes out without an attachment.
                fileAttachment = FileProvider.getUriForFile(context,
                        "com.quaterel.sensorizer.fileprovider", file);
            } catch (IllegalArgumentException e) {
                Debug.logTaggedErrorWithCause("LogEmailer", "Failed to attach logs to email: ", e);
            }
        }

        Debug.logTaggedInfo("LogEmailer", "Sending email with logs " + (fileAttachment == null ? "null" : fileAttachment.toString()));

        sendEmail(email, subject, message, fileAttachment);
    }

    public void sendEmail(String email, String subject, String message, Uri fileUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("vnd.android.cursor.dir/email");

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // EXTRA_EMAIL takes an array of addresses, so the single recipient is wrapped in one.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ email });
        intent.putExtra(Intent.EXTRA_TEXT, message);

        if (fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // This lets the chosen mail app read the content URI, which it could not open
            // otherwise.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        String title = context.getResources().getString(R.string.send_email_title);
        // The chooser is started from the application context rather than an Activity, which is
        // why FLAG_ACTIVITY_NEW_TASK is needed.
        Intent chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(chooser);
    }
}
