package app.exitdialog;

import android.app.Activity;

/**
 * The activity that shows the dialog, set by the caller.
 */
public class ActivityHolder
{
	/**
	 * Static, so it must be set before AdUtil.loadBitmap, which reads this activity's cache
	 * folder.
	 */
	public static Activity activity;
}
