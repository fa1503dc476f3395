// Stand-in for the ad library's AdSize, which is not part of this project: it reads the
// device's display as the exit dialog needs it.
package com.gameone.one.ads;

import android.content.res.Configuration;
import android.content.res.Resources;

public class AdSize
{
	public static boolean largeScreen = (Resources.getSystem().getConfiguration().screenLayout
			& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

	public static boolean isLandscape()
	{
		return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static float getDensity()
	{
		return Resources.getSystem().getDisplayMetrics().density;
	}

	public static int getScreenWidth()
	{
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
