/* Stand-in for Tasker's TaskerIntent helper (not served by any registry), written from its
 * callers. Tasker itself is not rebuilt: its presence is its package, its permission the run-tasks
 * permission, and its settings the prefs provider it publishes. */
package net.dinglisch.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * A broadcast that asks Tasker to run a named task, with its actions and their arguments.
 */
public class TaskerIntent extends Intent {

    /**
     * This stub has no NoReceiver value, unlike Tasker's own helper, which returns it when no
     * receiver answers ACTION_TASK; testStatus here never makes that check.
     */
    public enum Status {
        OK, NotInstalled, NoPermission, NotEnabled, AccessBlocked
    }

    public static final String TASKER_PACKAGE = "net.dinglisch.android.taskerm";
    public static final String PERMISSION_RUN_TASKS = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";
    public static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
    public static final String ACTION_TASK_SELECT = "net.dinglisch.android.tasker.ACTION_TASK_SELECT";
    public static final String ACTION_OPEN_PREFS = "net.dinglisch.android.tasker.ACTION_OPEN_PREFS";
    public static final String EXTRA_TASK_NAME = "task_name";
    public static final String EXTRA_TASK_PRIORITY = "task_priority";
    private static final Uri PREFS_URI = Uri.parse("content://net.dinglisch.android.tasker/prefs");

    private int actionCount = 0;
    private int argCount = 0;

    public TaskerIntent(String taskName) {
        super(ACTION_TASK);
        putExtra(EXTRA_TASK_NAME, taskName);
    }

    public static Status testStatus(Context context) {
        try {
            // Only the taskerm package counts as installed in this stub, whereas Tasker's helper
            // also accepts the net.dinglisch.android.tasker package.
            context.getPackageManager().getPackageInfo(TASKER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return Status.NotInstalled;
        }
        if (context.checkCallingOrSelfPermission(PERMISSION_RUN_TASKS) != PackageManager.PERMISSION_GRANTED) {
            return Status.NoPermission;
        }
        if (!prefSet(context, "enabled")) {
            return Status.NotEnabled;
        }
        if (!prefSet(context, "ext_access")) {
            return Status.AccessBlocked;
        }
        return Status.OK;
    }

    /**
     * Reads one of Tasker's boolean settings from its prefs provider; unset when Tasker doesn't
     * answer.
     */
    private static boolean prefSet(Context context, String column) {
        Cursor cursor = context.getContentResolver().query(PREFS_URI, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            int index = cursor.getColumnIndex(column);
            return cursor.moveToFirst() && index >= 0 && "true".equals(cursor.getString(index));
        } finally {
            cursor.close();
        }
    }

    public static Intent getExternalAccessPrefsIntent() {
        return new Intent(ACTION_OPEN_PREFS).putExtra("tno", 3);
    }

    public static Intent getTaskSelectIntent() {
        return new Intent(ACTION_TASK_SELECT);
    }

    public static Intent getTaskerInstallIntent(boolean marketFlag) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(marketFlag
                ? "market://details?id=" + TASKER_PACKAGE
                : "https://play.google.com/store/apps/details?id=" + TASKER_PACKAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public TaskerIntent addAction(int code) {
        actionCount++;
        argCount = 0;
        putExtra("action" + actionCount, code);
        return this;
    }

    public TaskerIntent addArg(int arg) {
        putExtra(argKey(), arg);
        return this;
    }

    public TaskerIntent addArg(boolean arg) {
        putExtra(argKey(), arg);
        return this;
    }

    public TaskerIntent addArg(String arg) {
        putExtra(argKey(), arg);
        return this;
    }

    private String argKey() {
        return "action" + actionCount + "arg" + (++argCount);
    }

    public TaskerIntent setTaskPriority(int priority) {
        putExtra(EXTRA_TASK_PRIORITY, priority);
        return this;
    }
}
