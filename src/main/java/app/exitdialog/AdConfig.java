package app.exitdialog;

/**
 * Settings that the ad library fills.
 */
public class AdConfig
{
	public static boolean moreEnabled;

	/**
	 * The tests expect the exit dialog to show no More button when this is false.
	 */
	public static boolean isMoreEnabled()
	{
		return moreEnabled;
	}
}
