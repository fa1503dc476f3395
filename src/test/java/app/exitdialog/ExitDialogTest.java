/*
 * Tests the exit dialog under Robolectric. Each test adds an ExitDialog of a given type to a
 * GameActivity's content. It finds views by the drawable resource they were created from, then
 * clicks them and checks the callbacks recorded in events, the intents started and the card's
 * sizes. Setup fills the AdManager, AdConfig and ActivityHolder statics the dialog reads, and
 * writes the ad image 30 pixels wide so it can be told apart.
 */
package app.exitdialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gameone.turborushracing.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics make Bitmap.compress and decoding real, which the width checks depend on, and
 * xhdpi fixes the pixel sizes asserted.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class ExitDialogTest
{
	private GameActivity activity;
	/**
	 * Each callback appends its name, so a test can check both which callbacks ran and their
	 * order.
	 */
	private final List<String> events = new ArrayList<String>();

	@Before
	public void start() throws Exception
	{
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ActivityHolder.activity = activity;
		AdConfig.moreEnabled = true;
		AdManager.items = new ArrayList<AdItem>(Arrays.asList(item("Alpha", "market://details?id=alpha", "http://ads/a.png"),
				item("Beta", "market://details?id=beta", "http://ads/b.png")));
		AdManager.adInfo = new AdInfo();
		// The ad image is 30 wide and the cached icon 12, so adImage can find the ad's view by
		// width alone.
		AdManager.adInfo.imagePath = savePng(new File(activity.getCacheDir(), "ad.png"), 30);
		AdManager.adInfo.link = "market://details?id=ad";
		AdManager.adInfo.title = "Ad";
	}

	private static AdItem item(String title, String target, String imageUrl)
	{
		AdItem item = new AdItem();
		item.title = title;
		item.target = target;
		item.imageUrl = imageUrl;
		return item;
	}

	private static String savePng(File file, int width) throws Exception
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap.createBitmap(width, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	private ExitDialog show(int type)
	{
		// The lambdas record exit, cancel and more, so events shows which listener each click
		// reached.
		ExitDialog dialog = new ExitDialog(activity, type, () -> events.add("exit"), () -> events.add("cancel"), () -> events.add("more"));
		activity.addContentView(dialog, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	/** Views whose image or background is the named drawable, in layout order. */
	private List<View> find(View view, String drawable)
	{
		List<View> found = new ArrayList<View>();
		// Matching on the resource a drawable was created from finds buttons by their image, so no
		// view ids are needed.
		int id = ResourceUtil.getDrawableId(activity, drawable);
		Drawable image = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		if ((image != null && shadowOf(image).getCreatedFromResId() == id)
				|| (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == id))
		{
			found.add(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			found.addAll(find(((ViewGroup) view).getChildAt(i), drawable));
		}
		return found;
	}

	private String opened()
	{
		// Each call takes the next started intent off Robolectric's queue, so calls must match
		// clicks one for one.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void plainConfirmationFinishesOnYes()
	{
		ExitDialog dialog = show(101);
		find(dialog, "gameone_btns_more").get(0).performClick();
		find(dialog, "gameone_btns_cancel").get(0).performClick();
		ViewGroup card = (ViewGroup) find(dialog, "gameone_dialog_bg").get(0);
		assertEquals(640, card.getLayoutParams().width);
		for (int i = 0; i < card.getChildCount(); i++)
		{
			// Of the card's direct Button children, only one records anything, the second cancel
			// in the expected list, and none of them finishes the activity.
			if (card.getChildAt(i) instanceof Button) card.getChildAt(i).performClick();
		}
		assertFalse(activity.isFinishing());
		find(dialog, "gameone_btns_yes").get(0).performClick();
		// For type 101, yes both calls the exit listener and finishes the activity.
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("more", "cancel", "cancel", "exit"), events);

		// With more turned off, the more button must be absent from the tree, not just hidden.
		AdConfig.moreEnabled = false;
		assertTrue(find(show(101), "gameone_btns_more").isEmpty());
	}

	@Test
	public void promotesTwoItemsOrOne() throws Exception
	{
		// Only Alpha's icon is written, named img- plus the hashCode of a.png, the last part of
		// its URL. Beta has no file, so its row is expected to show gameone_more_icon.
		savePng(new File(activity.getCacheDir(), "img-" + "a.png".hashCode()), 12);
		ExitDialog dialog = show(102);
		List<View> free = find(dialog, "gameone_btns_free");
		assertEquals(2, free.size());
		for (View button : free)
		{
			ViewGroup row = (ViewGroup) button.getParent();
			// The row holds the icon at index 1 and the title at index 2. The test goes by the
			// title, not by row order.
			String title = ((TextView) row.getChildAt(2)).getText().toString();
			button.performClick();
			assertEquals(title.equals("Alpha") ? "market://details?id=alpha" : "market://details?id=beta", opened());
			Drawable icon = ((ImageView) row.getChildAt(1)).getDrawable();
			if (title.equals("Alpha")) assertEquals(12, ((BitmapDrawable) icon).getBitmap().getWidth());
			else assertEquals(ResourceUtil.getDrawableId(activity, "gameone_more_icon"), shadowOf(icon).getCreatedFromResId());
		}
		// The card's height follows the item count: 640 for two items, 460 for one and 320 for
		// none, so each removed row takes off 180 and then 140.
		assertEquals(640, find(dialog, "gameone_dialog_bg").get(0).getLayoutParams().height);
		find(dialog, "gameone_btns_yes").get(0).performClick();
		// Unlike type 101, type 102's yes calls the exit listener but leaves the activity running.
		assertFalse(activity.isFinishing());
		assertEquals(Arrays.asList("exit"), events);

		AdManager.items.remove(1);
		dialog = show(102);
		assertEquals(1, find(dialog, "gameone_btns_free").size());
		assertEquals(460, find(dialog, "gameone_dialog_bg").get(0).getLayoutParams().height);

		AdManager.items.clear();
		dialog = show(102);
		assertTrue(find(dialog, "gameone_btns_free").isEmpty());
		assertEquals(320, find(dialog, "gameone_dialog_bg").get(0).getLayoutParams().height);
	}

	private ImageView adImage(View view)
	{
		// A depth-first search that returns the first ImageView whose background bitmap is 30
		// wide, or null.
		if (view instanceof ImageView && view.getBackground() instanceof BitmapDrawable
				&& ((BitmapDrawable) view.getBackground()).getBitmap().getWidth() == 30) return (ImageView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ImageView found = adImage(((ViewGroup) view).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void portraitAdIsFramedAndOpensItsLink()
	{
		ExitDialog dialog = show(103);
		ImageView image = adImage(dialog);
		image.performClick();
		assertEquals("market://details?id=ad", opened());
		assertTrue(((View) image.getParent()).getBackground() != null);
		// Exactly one of the three badge drawables is shown, and the test accepts any of them.
		assertEquals(1, find(dialog, "gameone_dialog_new").size() + find(dialog, "gameone_dialog_hot").size() + find(dialog, "gameone_dialog_free").size());
		// Portrait has no get button; the landscape test clicks one.
		assertTrue(find(dialog, "gameone_btns_get").isEmpty());
		find(dialog, "gameone_btns_yes").get(0).performClick();
		find(dialog, "gameone_btns_more").get(0).performClick();
		find(dialog, "gameone_btns_cancel").get(0).performClick();
		assertEquals(Arrays.asList("exit", "more", "cancel"), events);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeAdSitsBesideItsButtons()
	{
		ExitDialog dialog = show(103);
		View frame = (View) adImage(dialog).getParent();
		View column = ((ViewGroup) frame.getParent()).getChildAt(1);
		// The ad's frame and the button column beside it must fit the screen width together.
		assertTrue(frame.getLayoutParams().width + column.getLayoutParams().width <= activity.getResources().getDisplayMetrics().widthPixels);
		adImage(dialog).performClick();
		assertEquals("market://details?id=ad", opened());
		find(dialog, "gameone_btns_get").get(0).performClick();
		assertEquals("market://details?id=ad", opened());
		find(dialog, "gameone_btns_yes").get(0).performClick();
		find(dialog, "gameone_btns_cancel").get(0).performClick();
		assertEquals(Arrays.asList("exit", "cancel"), events);
	}

	@Test
	public void otherTypesLeaveTheViewEmpty()
	{
		// Type 100 adds no child views at all.
		assertEquals(0, show(100).getChildCount());
	}
}
