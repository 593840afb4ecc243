/*
 * Cordova plugin for the choose action with "TaskerTask" as its first argument. It checks
 * TaskerIntent.testStatus, then opens a task picker, shows an install or access-settings screen,
 * or sends an error back to JavaScript. A picked task comes back through onActivityResult, which
 * answers the callback stored in pluginCallback with the action name and the chosen command.
 * execute must store that callback before the picker starts, and only one pending pick is tracked
 * at a time.
 */
package com.quaterel.sensorizer.android.cordova.plugin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import co.galdafen.galdafen.R;

import com.pritato.sensorizer.devices.Debug;

import net.dinglisch.android.tasker.TaskerIntent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuateRelCommandLauncher extends CordovaPlugin {

    public static final String ACTION_CHOOSE = "choose";

    /**
     * Tags the picker request so onActivityResult ignores results carrying any other request code.
     */
    protected static final int REQUEST_CODE = 237629;

    /**
     * Callback of the pending pick. It is set on the UI thread just before the picker starts and
     * cleared once it is answered.
     */
    private CallbackContext pluginCallback;


    @Override
    public boolean execute(String action, JSONArray data, final CallbackContext callbackContext) throws JSONException {
        if (ACTION_CHOOSE.equals(action)) {
            final String actionName = data.getString(0);
            // Any other first argument falls through to return false, which Cordova reports to
            // JavaScript as an invalid action.
            if (actionName != null && "TaskerTask".equals(actionName)) {
                final Activity activity = cordova.getActivity();
                TaskerIntent.Status status = TaskerIntent.testStatus(activity);

                if (status.equals(TaskerIntent.Status.OK)) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            final Intent intent = TaskerIntent.getTaskSelectIntent();

                            pluginCallback = callbackContext;

                            // Passing this plugin makes Cordova deliver the picker's result to
                            // onActivityResult below.
                            cordova.startActivityForResult(QuateRelCommandLauncher.this, intent, REQUEST_CODE);
                        }
                    });
                }
                else if (status.equals(TaskerIntent.Status.NotInstalled)) {
                    // In this branch and the access-blocked branch the JavaScript callback gets no
                    // result. The user only sees a toast and a screen to resolve the problem.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.tasker_not_installed, Toast.LENGTH_LONG).show();

                            Intent intent = TaskerIntent.getTaskerInstallIntent(true);
                            activity.startActivity(intent);
                        }
                    });
                }
                else if (status.equals(TaskerIntent.Status.AccessBlocked)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, R.string.tasker_access_blocked, Toast.LENGTH_LONG).show();


                            Intent accessBlocked = TaskerIntent.getExternalAccessPrefsIntent();
                            accessBlocked.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // needed when starting from a non Activity context
                            activity.startActivity(accessBlocked);
                        }
                    });
                }
                else if (status.equals(TaskerIntent.Status.NoPermission)) {
                    // A missing permission, and every status not handled above, is reported to
                    // JavaScript as an error result.
                    sendError(callbackContext, activity.getResources().getString(R.string.tasker_error_no_permission));
                }
                else {
                    sendError(callbackContext, "Tasker not available: " + status.toString());
                }

                // Returns true whenever the action was recognised, even if only a toast was shown.
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Logs the message and sends an ERROR result whose payload is {"error": message}. If the put
     * throws, the empty object is sent instead.
     */
    private void sendError(CallbackContext callbackContext, String errMsg) {
        Debug.error(errMsg);
        JSONObject json = new JSONObject();
        try {
            json.put("error", errMsg);
        } catch (JSONException ex) {
            Debug.errorWithCause("Error sending the error", ex);
        }
        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, json));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            // Skips the result when no pick is pending or the callback has already been answered.
            if (pluginCallback != null && !pluginCallback.isFinished()) {

                try {
                    final JSONObject result = new JSONObject();

                    PluginResult.Status status;
                    // On RESULT_OK the result intent's data string is the chosen task, sent as
                    // {actionName: "TaskerTask", command: ...}. A cancelled picker yields
                    // NO_RESULT with an empty object.
                    if (resultCode == Activity.RESULT_OK) {
                        String command = data.getDataString();
                        result.put("actionName", "TaskerTask");
                        result.put("command", command);

                        status = PluginResult.Status.OK;
                    }
                    else {
                        status = PluginResult.Status.NO_RESULT;
                    }

                    pluginCallback.sendPluginResult(new PluginResult(status, result));

                } catch (JSONException e) {
                    sendError(pluginCallback, "Failed to stringify tasker intent: " + e.getLocalizedMessage());
                }
                // Cleared after every answer, including errors, so a later result cannot reach
                // this callback again.
                pluginCallback = null;
            }
        }
    }

}
