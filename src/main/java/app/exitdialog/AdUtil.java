package app.exitdialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdUtil
{
	/**
	 * count different numbers from min to max, both included, in random order.
	 */
	public static int[] randomIndices(int min, int max, int count)
	{
		List<Integer> all = new ArrayList<Integer>();
		for (int i = min; i <= max; i++)
		{
			all.add(i);
		}
		Collections.shuffle(all);
		// count must not exceed max - min + 1, or all.get throws; randomIndices(0, 4, 2) may give
		// {3, 0}.
		int[] indices = new int[count];
		for (int i = 0; i < count; i++)
		{
			indices[i] = all.get(i);
		}
		return indices;
	}

	public static void openItem(Context context, String target, int targetId)
	{
		open(context, target);
	}

	public static void openAd(Context context, String link, int linkId, int linkType)
	{
		open(context, link);
	}

	private static void open(Context context, String uri)
	{
		// Throws ActivityNotFoundException when no installed app handles the URI.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/**
	 * The icon saved under that file name in the activity's cache folder, or null when there is
	 * none.
	 */
	public static Bitmap loadBitmap(String key)
	{
		// decodeFile gives null when the file is missing or can't be decoded.
		return BitmapFactory.decodeFile(new File(ActivityHolder.activity.getCacheDir(), key).getPath());
	}
}
