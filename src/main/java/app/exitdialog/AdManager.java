package app.exitdialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the ad library fills: the promoted items and the current full-screen ad.
 */
public class AdManager
{
	/**
	 * Tests replace this list; getItems returns it itself, so edits show through.
	 */
	public static List<AdItem> items = new ArrayList<AdItem>();
	public static AdInfo adInfo;

	public static List<AdItem> getItems()
	{
		return items;
	}

	public static AdInfo getAdInfo()
	{
		return adInfo;
	}
}
