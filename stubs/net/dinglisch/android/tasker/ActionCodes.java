/* Stand-in for Tasker's ActionCodes (not served by any registry): the codes presets name. */
package net.dinglisch.android.tasker;

public class ActionCodes {
    public final int VIBRATE = 61;
    public final int NOTIFY = 523;
    public final int FLASH = 548;
    public final int SAY = 559;
}
