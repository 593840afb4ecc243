/*
 * Sends a Tasker task broadcast built from the command and arguments after checking Tasker's
 * status. When access is blocked it shows a toast and opens the access preference screen, and
 * other non-OK states are reported. The first argument names an ActionCodes field looked up by
 * reflection; the later ones become typed action arguments. Errors are both logged and posted to
 * the UI event bus as an ErrorEvent.
 */
package com.quaterel.sensorizer.android.devices.system;

import android.content.Intent;
import android.widget.Toast;

import co.galdafen.galdafen.R;

import com.quaterel.sensorizer.android.ErrorEvent;
import com.pritato.sensorizer.devices.Debug;
import com.pritato.sensorizer.eventbus.UIEventBus;

import net.dinglisch.android.tasker.ActionCodes;
import net.dinglisch.android.tasker.TaskerIntent;

import java.lang.reflect.Field;

/**
 * Sends a command to the {@link net.dinglisch.android.tasker.TaskerIntent}
 *
 */
public class TaskerTask extends AndroidSystemDevice {

	@Override
	public void send(double[] data) {
		Debug.logInfo("Starting tasker task " + command);
		try {
			// The status is queried on every send, so a change in Tasker's access settings takes
			// effect at the next call.
			final TaskerIntent.Status status = TaskerIntent.testStatus(context);
			if (status.equals(TaskerIntent.Status.OK)) {
				final TaskerIntent i = buildTaskerIntent();
				context.sendBroadcast(i);
			} else if (status.equals(TaskerIntent.Status.AccessBlocked)) {
				// ask the user to grant Tasker access
				Toast.makeText(context.getApplicationContext(),
						R.string.tasker_access_blocked, Toast.LENGTH_LONG).show();
				context.startActivity(TaskerIntent.getExternalAccessPrefsIntent()
				              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (status.equals(TaskerIntent.Status.NoPermission)) {
				showError(context.getResources().getString(R.string.tasker_error_no_permission));
			} else {
				showError("Could not execute Tasker task: " + status
						.toString());
			}
		} catch (Exception e) {
			reportError("Failed to execute system action.", e);
		}
	}

	protected TaskerIntent buildTaskerIntent() {
		// Build intent
		final TaskerIntent i = new TaskerIntent(command);

		if (arguments != null && arguments.length > 0) {

			// arguments:
			// 1: action code name (a field of ActionCodes)
			// 2+: action arguments (string, number, or boolean)


			// ActionCode (can be a string value)
			Integer actionCode = getActionCode(arguments[0]);

			// An unknown action name yields null from getActionCode, which has already reported
			// the error; the intent is then sent with the task name only and no action.
			if (actionCode != null) {
				i.addAction(actionCode);

				// parse the rest of the arguments
				for (int a = 1; a < arguments.length; a++) {

					String arg = arguments[a];

					Integer intArg = null;
					try {
						// Each argument takes the first type that fits: "12" becomes the integer
						// 12, exactly "true" or "false" become booleans, and anything else, such
						// as "1.5" or "True", stays a string.
						intArg = Integer.valueOf(arg);
					} catch (NumberFormatException e) {
						// not a number. fall thru
					}

					if (intArg != null) {
						i.addArg(intArg);
					} else if ("false".equals(arg)) {
						i.addArg(false);
					} else if ("true".equals(arg)) {
						i.addArg(true);
					} else {
						// just a string
						i.addArg(arg);
					}
				}
			}

		}

		// priority code
		i.setTaskPriority(9);

		return i;
	}


	private Integer getActionCode(String action) {
		try {
			// getField finds only public fields, so the name must match a public ActionCodes field
			// exactly; any other name throws NoSuchFieldException and is reported.
			Field field = ActionCodes.class.getField(action);
			return field.getInt(new ActionCodes());
		} catch (NoSuchFieldException e) {
			reportError("Invalid Tasker action command.", e);
		} catch (IllegalAccessException e) {
			reportError("Invalid Tasker action command.", e);
		} catch (IllegalArgumentException e) {
			reportError("Invalid Tasker action command.", e);
		}

		return null;
	}

	private void showError(String message) {
		reportError(message, null);
	}

	private void reportError(String message, Throwable error) {
		Debug.logTaggedErrorWithCause("TaskerTask", message, error);

		UIEventBus.getInstance().post(new ErrorEvent(message));
	}

}
