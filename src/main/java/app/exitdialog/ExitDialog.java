/*
 * Builds an exit prompt as a RelativeLayout whose content the constructor assembles through one of
 * four builder methods, picked by a type code and, for full-screen ads, by screen orientation.
 * Each builder makes a full-screen root layout, fills it with a card or a framed ad plus Yes,
 * optional More and Cancel image buttons, and adds that root to this view. Clicks go to the three
 * listener fields captured at construction: Yes to the exit listener, Cancel to the cancel
 * listener and More to the more listener, each skipped when null. Sizes come from AdSize, drawable
 * ids come by name from ResourceUtil, and promoted items and the current ad come from AdManager.
 * More appears only when AdConfig allows it, and ad or item taps go to AdUtil.
 */
package app.exitdialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gameone.one.ads.AdSize;
import com.gameone.one.ads.canvas.listener.OnExitListener;
import com.gameone.one.ads.canvas.listener.OnMoreListener;
import com.gameone.one.ads.canvas.listener.OnNoListener;

import java.util.List;

/**
 * The view holds no other state than the three callbacks, so every visible child is created once
 * in the constructor and never rebuilt; showing a different variant means making a new instance.
 */
public class ExitDialog extends RelativeLayout
{
	/**
	 * Notified by every Yes button; may be null, in which case Yes in the card and full-screen
	 * variants does nothing beyond layout.
	 */
	private OnExitListener exitListener;
	/**
	 * Shared by the Cancel buttons and the transparent close corners, so all of them behave the
	 * same.
	 */
	private OnNoListener cancelListener;
	private OnMoreListener moreListener;

	/**
	 * Only types 101, 102 and 103 build anything; any other value leaves this layout with no
	 * children, so nothing is drawn.
	 */
	public ExitDialog(Context context, int type, OnExitListener exitListener, OnNoListener cancelListener, OnMoreListener moreListener)
	{
		super(context);

		// The fields are read inside the click handlers at click time, not copied into them, so
		// they must be set here before any builder runs and a user can tap.
		this.exitListener = exitListener;
		this.cancelListener = cancelListener;
		this.moreListener = moreListener;

		// 101: plain confirmation, 102: confirmation with promoted items, 103: full-screen ad
		switch (type)
		{
		// Plain 320 by 160 dp card with the question text and the button row.
		case 101:
			buildExitConfirm(context);
			break;
		// May itself fall back to buildExitConfirm when AdManager has no items, so type 102 never
		// shows an empty card.
		case 102:
			buildItemDialog(context);
			break;
		case 103:
		{
			// Landscape gets the side-by-side record layout; portrait gets the framed ad with a
			// button bar at the bottom.
			if (AdSize.isLandscape()) buildRecordDialog(context);
			else buildFrameDialog(context);
		}
		break;
		}
	}

	/**
	 * Builds the smallest variant: a centred card, the question text, a bottom row of Yes,
	 * optional More and Cancel, and an invisible close hit area at the card's top right. Unlike
	 * the other builders, its Yes handler finishes ActivityHolder.activity before notifying
	 * exitListener.
	 */
	public void buildExitConfirm(final Context context)
	{
		RelativeLayout root = new RelativeLayout(context);
		RelativeLayout dialog = null;
		RelativeLayout.LayoutParams params = null;
		LinearLayout llButtons = null;
		ImageButton btnYes = null;
		ImageButton btnMore = null;
		ImageButton btnCancel = null;
		Button btnClose = null;
		TextView tvExitConfirm = null;

		// The root fills this view, so the card can be centred against the whole available area.
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		dialog = new RelativeLayout(context);
    	dialog.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_bg"));
    	// dp sizes are scaled by AdSize.getDensity() and truncated to whole pixels; at density 1.5
    	// the card is 480 by 240 px, and at 2.75 it is 880 by 440 px.
    	params = new RelativeLayout.LayoutParams((int)(320 * AdSize.getDensity()), (int)(160 * AdSize.getDensity()));
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	root.addView(dialog, params);

    	// Centred in the 160 dp card and 50 dp tall; with gravity TOP the text sits at the upper
    	// edge of that band.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getDensity()));
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	tvExitConfirm = new TextView(context);
    	tvExitConfirm.setText("Are you sure to exit?");
    	tvExitConfirm.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	tvExitConfirm.setTextColor(Color.BLACK);
    	tvExitConfirm.setTextSize(18);
    	tvExitConfirm.setGravity(Gravity.TOP);

    	dialog.addView(tvExitConfirm, params);

    	// The row fills the card and is held 20 dp from the sides and bottom; gravity BOTTOM
    	// pushes the buttons down to the bottom edge while the text stays centred above them.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	params.setMargins((int)(20 * AdSize.getDensity()), 0, (int)(20 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()));
    	llButtons = new LinearLayout(context);
    	llButtons.setOrientation(LinearLayout.HORIZONTAL);
    	llButtons.setGravity(Gravity.BOTTOM);
    	dialog.addView(llButtons, params);

    	// The same weight 1 params go to every button in the row, so the row's spare width is
    	// shared equally, two ways when More is hidden and three ways when it is shown.
    	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	buttonParams.weight = 1;
    	btnYes = new ImageButton(context);
    	btnYes.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_yes"));
    	btnYes.setBackgroundColor(Color.TRANSPARENT);
    	llButtons.addView(btnYes, buttonParams);

		// More is added between Yes and Cancel only when enabled; its handler is set right here,
		// because btnMore stays null otherwise.
		if (AdConfig.isMoreEnabled())
		{
	    	btnMore = new ImageButton(context);
	    	btnMore.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_more"));
	    	btnMore.setBackgroundColor(Color.TRANSPARENT);
	    	llButtons.addView(btnMore, buttonParams);

	    	btnMore.setOnClickListener(new OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View v)
	    		{
	    			if (moreListener != null)
	    			{
	    				moreListener.onMoreClick();
	    			}
	    		}
	    	});
		}

    	// Added after More so the button order stays Yes, More, Cancel.
    	btnCancel = new ImageButton(context);
    	btnCancel.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_cancel"));
    	btnCancel.setBackgroundColor(Color.TRANSPARENT);
    	llButtons.addView(btnCancel, buttonParams);

    	// A 50 by 50 dp button aligned to the card's top right corner with a transparent
    	// background, so it is an invisible tap target over whatever the card background draws
    	// there.
    	params = new RelativeLayout.LayoutParams((int)(50 * AdSize.getDensity()), (int)(50 * AdSize.getDensity()));
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	btnClose = new Button(context);
    	btnClose.setBackgroundColor(Color.TRANSPARENT);
    	dialog.addView(btnClose, params);

    	// All children are attached to root before root is added here; the handlers below are set
    	// afterwards, which is fine because no click can arrive before this method returns on the
    	// UI thread.
    	addView(root, rootParams);

    	btnYes.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			// The activity is asked to finish first and the listener is notified after, so any
    			// listener work runs while the activity is already finishing.
    			ActivityHolder.activity.finish();

    			if (exitListener != null)
    			{
    				exitListener.onExitEvent();
    			}
    		}
    	});

    	// Cancel and the close corner share the same behaviour; neither removes this view itself.
    	btnCancel.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (cancelListener != null)
    			{
    				cancelListener.onCancelEvent();
    			}
    		}
    	});

    	btnClose.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (cancelListener != null)
    			{
    				cancelListener.onCancelEvent();
    			}
    		}
    	});
	}

	/**
	 * Confirmation box that also promotes one or two items from AdManager. With two or more items,
	 * two indices are drawn through AdUtil.randomIndices and the card is 320 dp tall. With exactly
	 * one item the card loses 90 dp (one item row) and only that item is shown. With no items the
	 * plain confirmation box is built instead.
	 */
	public void buildItemDialog(final Context context)
	{
		// Same root and card structure as buildExitConfirm, but the card is taller to fit the item
		// rows above the question text.
		RelativeLayout root = new RelativeLayout(context);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		int sub = 0;
		AdItem item1 = null;
		AdItem item2 = null;

		// AdManager.getItems() is assumed non-null here; only an empty list is handled, by
		// delegating to the plain card.
		List<AdItem> list = AdManager.getItems();
		if (list.isEmpty())
		{
			buildExitConfirm(context);
			return;
		}
		// sub records the single-item case: it shrinks the card by one 90 dp row and later skips
		// building the second row when it is not 0.
		if (list.size() == 1)
		{
			sub = 90;
			item1 = list.get(0);
		}
		else
		{
			// Both returned indices are read straight into list.get, so they must lie within 0 to
			// size minus 1.
			int[] ids = AdUtil.randomIndices(0, list.size() - 1, 2);
			item1 = list.get(ids[0]);
			item2 = list.get(ids[1]);
		}

		RelativeLayout dialog = new RelativeLayout(context);
    	dialog.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_bg"));
    	// Two items give a 320 by 320 dp card; one item gives 320 by 230 dp.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(320 * AdSize.getDensity()), (int)((320 - sub) * AdSize.getDensity()));
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	root.addView(dialog, params);

    	RelativeLayout item = new RelativeLayout(context);
    	item.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_itembg"));
    	params = new RelativeLayout.LayoutParams((int)(280 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()));
    	// The first row starts 35 dp below the card top and spans 90 dp, ending at 125 dp; the
    	// second row starts at 130 dp, leaving a 5 dp gap.
    	params.setMargins((int)(20 * AdSize.getDensity()), (int)(35 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()), 0);
    	dialog.addView(item, params);

    	// The Free button is vertically centred and right-aligned inside each 280 by 90 dp row.
    	RelativeLayout.LayoutParams paramsFreeBtn = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramsFreeBtn.addRule(RelativeLayout.CENTER_VERTICAL);
    	paramsFreeBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    	// Inside a row: a 60 dp icon at 10 dp from the left and top, the title at 85 dp from the
    	// left, which is just past the icon, and the description 30 dp below the title.
    	RelativeLayout.LayoutParams paramsItemIcon = new RelativeLayout.LayoutParams((int)(60 * AdSize.getDensity()), (int)(60 * AdSize.getDensity()));
    	paramsItemIcon.setMargins((int)(10 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0);

    	RelativeLayout.LayoutParams paramsItemTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramsItemTitle.setMargins((int)(85 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0, 0);

    	RelativeLayout.LayoutParams paramsItemDesc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramsItemDesc.setMargins((int)(85 * AdSize.getDensity()), (int)(40 * AdSize.getDensity()), (int)(85 * AdSize.getDensity()), 0);

    	ImageButton imgbtn1 = new ImageButton(context);
    	imgbtn1.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_free"));
    	imgbtn1.setBackgroundColor(Color.TRANSPARENT);
    	item.addView(imgbtn1, paramsFreeBtn);

    	// target and targetId are copied into finals so the click handler captures this item's
    	// values, not the variable item1.
    	final String target1 = item1.target;
    	final int targetId1 = item1.targetId;

    	imgbtn1.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			AdUtil.openItem(context, target1, targetId1);
    		}
    	});

    	ImageView img = new ImageView(context);
    	try
    	{
    		// cached icons are keyed by the hash of the image file name
    		String key = "img-" + item1.imageUrl.hashCode();
    		// Keys use only the part after the last slash when one exists past index 0; for
    		// "a/b.png" the key is "img-" plus the hash of "b.png". With no slash, or a slash only
    		// at index 0, the whole URL is hashed.
    		int slash = item1.imageUrl.lastIndexOf('/');
    		if (slash > 0)
    		{
    			key = "img-" + item1.imageUrl.substring(slash + 1).hashCode();
    		}
    		// A cached bitmap is shown when found; otherwise the generic more icon is used. If
    		// anything here throws, for example a null imageUrl, the view is still added below but
    		// without an image.
    		Bitmap bitmap = AdUtil.loadBitmap(key);
    		if (bitmap != null)
    		{
    			img.setImageBitmap(bitmap);
    		}
    		else
    		{
    			img.setImageResource(ResourceUtil.getDrawableId(context, "gameone_more_icon"));
    		}
    	}
    	catch (Exception e)
    	{
    	}
    	// The icon, title and description all position themselves by margins from the row's top
    	// left, not by rules relative to each other.
    	item.addView(img, paramsItemIcon);

    	TextView tv = new TextView(context);
    	tv.setText(item1.title);
    	tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	tv.setTextColor(Color.WHITE);
    	tv.setTextSize(16);
    	item.addView(tv, paramsItemTitle);

    	tv = new TextView(context);
    	tv.setText(item1.desc);
    	// Single line keeps a long description from growing past the 90 dp row.
    	tv.setSingleLine();
    	tv.setTextColor(Color.WHITE);
    	tv.setTextSize(12);
    	item.addView(tv, paramsItemDesc);

    	// Only reached with two or more items, so item2 is non-null inside this block.
    	if (sub == 0)
    	{
    		item = new RelativeLayout(context);
    		item.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_itembg"));
    		params = new RelativeLayout.LayoutParams((int)(280 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()));
    		// Same size and side margins as the first row; only the 130 dp top margin differs.
    		params.setMargins((int)(20 * AdSize.getDensity()), (int)(130 * AdSize.getDensity()), (int)(20 * AdSize.getDensity()), 0);
    		dialog.addView(item, params);

    		// Title and description params are recreated for this row, while paramsFreeBtn and
    		// paramsItemIcon from the first row are passed again to the second row's views.
    		paramsItemTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       		paramsItemTitle.setMargins((int)(85 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()), 0, 0);

        	paramsItemDesc = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	paramsItemDesc.setMargins((int)(85 * AdSize.getDensity()), (int)(40 * AdSize.getDensity()), (int)(85 * AdSize.getDensity()), 0);

        	ImageButton imgbtn2 = new ImageButton(context);
        	imgbtn2.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_free"));
        	imgbtn2.setBackgroundColor(Color.TRANSPARENT);
        	item.addView(imgbtn2, paramsFreeBtn);

        	// Captured as finals for the same reason as target1 and targetId1.
        	final String target2 = item2.target;
        	final int targetId2 = item2.targetId;
        	imgbtn2.setOnClickListener(new OnClickListener()
        	{
        		@Override
        		public void onClick(View v)
        		{
        			AdUtil.openItem(context, target2, targetId2);
        		}
        	});

        	img = new ImageView(context);
    		try
    		{
    			// Same key rule as for the first item.
    			String key = "img-" + item2.imageUrl.hashCode();
    			int slash = item2.imageUrl.lastIndexOf('/');
    			if (slash > 0)
    			{
    				key = "img-" + item2.imageUrl.substring(slash + 1).hashCode();
    			}
    			Bitmap bitmap = AdUtil.loadBitmap(key);
    			if (bitmap != null)
    			{
    				img.setImageBitmap(bitmap);
    			}
    			else
    			{
    				img.setImageResource(ResourceUtil.getDrawableId(context, "gameone_more_icon"));
    			}
    		}
    		catch (Exception e)
    		{
    		}
         	item.addView(img, paramsItemIcon);

         	tv = new TextView(context);
         	tv.setText(item2.title);
         	tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
         	tv.setTextColor(Color.WHITE);
         	tv.setTextSize(16);
         	item.addView(tv, paramsItemTitle);

         	tv = new TextView(context);
         	tv.setText(item2.desc);
         	tv.setSingleLine();
         	tv.setTextColor(Color.WHITE);
         	tv.setTextSize(12);
         	item.addView(tv, paramsItemDesc);
    	}

    	// The question sits 45 dp above the card bottom, below the item rows, horizontally
    	// centred, in a 50 dp tall band.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(50 * AdSize.getDensity()));
    	params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	params.setMargins(0, 0, 0, (int)(45 * AdSize.getDensity()));
    	TextView tvExitConfirm = new TextView(context);
    	tvExitConfirm.setText("Are you sure to exit?");
    	tvExitConfirm.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    	tvExitConfirm.setTextColor(Color.BLACK);
    	tvExitConfirm.setTextSize(18);

    	dialog.addView(tvExitConfirm, params);

    	// The button row fills the card with a 10 dp bottom margin, smaller than the plain card's
    	// 20 dp, and gravity BOTTOM keeps the buttons under the question text.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	params.setMargins((int)(20 * AdSize.getDensity()), 0, (int)(20 * AdSize.getDensity()), (int)(10 * AdSize.getDensity()));
    	LinearLayout llButtons = new LinearLayout(context);
    	llButtons.setOrientation(LinearLayout.HORIZONTAL);
    	llButtons.setGravity(Gravity.BOTTOM);
    	dialog.addView(llButtons, params);

    	LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	buttonParams.weight = 1;
    	ImageButton imgbtnYes = new ImageButton(context);
    	imgbtnYes.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_yes"));
    	imgbtnYes.setBackgroundColor(Color.TRANSPARENT);
    	llButtons.addView(imgbtnYes, buttonParams);

    	// Same optional More button and order as in buildExitConfirm.
    	if (AdConfig.isMoreEnabled())
    	{
	    	ImageButton imgbtnMore = new ImageButton(context);
	    	imgbtnMore.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_more"));
	    	imgbtnMore.setBackgroundColor(Color.TRANSPARENT);
	    	llButtons.addView(imgbtnMore, buttonParams);

	    	imgbtnMore.setOnClickListener(new OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View v)
	    		{
	    			if (moreListener != null)
	    			{
	    				moreListener.onMoreClick();
	    			}
	    		}
	    	});
    	}

    	ImageButton imgbtnCancel = new ImageButton(context);
    	imgbtnCancel.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_cancel"));
    	imgbtnCancel.setBackgroundColor(Color.TRANSPARENT);
    	llButtons.addView(imgbtnCancel, buttonParams);

    	// Same invisible 50 dp close target at the card's top right as in the plain card.
    	params = new RelativeLayout.LayoutParams((int)(50 * AdSize.getDensity()), (int)(50 * AdSize.getDensity()));
    	params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	Button btnClose = new Button(context);
    	btnClose.setBackgroundColor(Color.TRANSPARENT);
    	dialog.addView(btnClose, params);

    	addView(root, rootParams);

    	// Here Yes only notifies exitListener and does not finish the activity itself.
    	imgbtnYes.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (exitListener != null)
    			{
    				exitListener.onExitEvent();
    			}
    		}
    	});

    	imgbtnCancel.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (cancelListener != null)
    			{
    				cancelListener.onCancelEvent();
    			}
    		}
    	});

    	btnClose.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (cancelListener != null)
    			{
    				cancelListener.onCancelEvent();
    			}
    		}
    	});
	}

	/**
	 * Portrait full-screen variant: a dark backdrop with a title image at the top, a randomly
	 * framed ad image with a random badge in the middle, and a 48 dp bar of Yes, optional More and
	 * Cancel at the bottom. It has no close corner, so Cancel is the only dismissal path offered.
	 */
	public void buildFrameDialog(final Context context)
	{
		RelativeLayout root = new RelativeLayout(context);
		// ARGB colour with alpha below full, so whatever lies behind this view shows through
		// faintly.
		root.setBackgroundColor(0xd5303030);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

    	// Only CENTER_HORIZONTAL is set, so the title sits at the top of the root.
    	ImageView title = new ImageView(context);
    	title.setImageResource(ResourceUtil.getDrawableId(context, "gameone_title_exit"));
    	root.addView(title, params);

    	// Full width, 48 dp tall and aligned to the bottom of the root.
    	params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int)(48 * AdSize.getDensity()));
    	params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	LinearLayout llButtons = new LinearLayout(context);
    	llButtons.setOrientation(LinearLayout.HORIZONTAL);
    	root.addView(llButtons, params);

    	LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	params2.weight = 1;
    	// Each button gets weight 1 plus 15 dp side and 5 dp vertical margins, so two or three
    	// buttons spread evenly across the bar.
    	params2.setMargins((int)(15 * AdSize.getDensity()), (int)(5 * AdSize.getDensity()), (int)(15 * AdSize.getDensity()), (int)(5 * AdSize.getDensity()));

    	ImageButton btnYes = new ImageButton(context);
    	btnYes.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_yes"));
    	btnYes.setBackgroundColor(Color.TRANSPARENT);
    	llButtons.addView(btnYes, params2);

    	if (AdConfig.isMoreEnabled())
    	{
	    	ImageButton btnMore = new ImageButton(context);
	    	btnMore.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_more"));
	    	btnMore.setBackgroundColor(Color.TRANSPARENT);
	    	llButtons.addView(btnMore, params2);

	    	btnMore.setOnClickListener(new OnClickListener()
	    	{
	    		@Override
	    		public void onClick(View v)
	    		{
	    			if (moreListener != null)
	    			{
	    				moreListener.onMoreClick();
	    			}
	    		}
	    	});
    	}

    	ImageButton btnCancel = new ImageButton(context);
    	btnCancel.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_cancel"));
    	btnCancel.setBackgroundColor(Color.TRANSPARENT);
    	llButtons.addView(btnCancel, params2);

    	RelativeLayout.LayoutParams paramsFrameContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	// Large screens get wider borders around the ad. On other screens the 55 dp top and bottom
    	// margins clear the 48 dp button bar.
    	if (AdSize.largeScreen)
    	{
    		paramsFrameContainer.setMargins((int)(90 * AdSize.getDensity()), (int)(81 * AdSize.getDensity()), (int)(90 * AdSize.getDensity()), (int)(81 * AdSize.getDensity()));
    	}
    	else
    	{
    		paramsFrameContainer.setMargins((int)(30 * AdSize.getDensity()), (int)(55 * AdSize.getDensity()), (int)(30 * AdSize.getDensity()), (int)(55 * AdSize.getDensity()));
    	}

    	// Added after the title and the bar, so it is drawn above them where they overlap.
    	RelativeLayout frameContainer = new RelativeLayout(context);
    	// Picks one of six frame drawables, suffixed 0 to 5.
    	frameContainer.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_frame_" + RandomUtil.nextInt(6)));
    	root.addView(frameContainer, paramsFrameContainer);

    	RelativeLayout.LayoutParams paramsAdImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	// Final because the click handler below is attached to this same view.
    	final ImageView adImage = new ImageView(context);
    	frameContainer.addView(adImage, paramsAdImage);

    	// The image file is decoded once, at build time, from the path current at that moment.
    	adImage.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(AdManager.getAdInfo().imagePath)));

    	// A 70 dp badge at the frame's top right corner, drawn over the ad image because it is
    	// added after it.
    	RelativeLayout.LayoutParams paramsTipsImage = new RelativeLayout.LayoutParams((int)(70 * AdSize.getDensity()), (int)(70 * AdSize.getDensity()));
    	paramsTipsImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    	ImageView tipsImage = new ImageView(context);
    	frameContainer.addView(tipsImage, paramsTipsImage);

    	// Each of the three cases sets one badge drawable; any other value leaves the badge
    	// without a background.
    	switch (RandomUtil.nextInt(3))
    	{
    	case 0:
    		tipsImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_new"));
    		break;
    	case 1:
    		tipsImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_hot"));
    		break;
    	case 2:
    		tipsImage.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_free"));
    		break;
    	}

    	// The root is attached before the click handlers are set, just as in the card builders.
    	addView(root, rootParams);

    	// Yes here only notifies exitListener, as in buildItemDialog.
    	btnYes.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (exitListener != null)
    			{
    				exitListener.onExitEvent();
    			}
    		}
    	});

    	btnCancel.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
    			if (cancelListener != null)
    			{
    				cancelListener.onCancelEvent();
    			}
    		}
    	});

    	adImage.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View v)
    		{
	    		// AdManager.getAdInfo() is read again at click time, so the tap opens whatever ad
	    		// info is current then, which may differ from the one whose image was decoded at
	    		// build time.
	    		AdInfo info = AdManager.getAdInfo();
	          	AdUtil.openAd(context, info.link, info.linkId, info.linkType);
    		}
    	});
	}

	/**
	 * Landscape full-screen ad: a row centred horizontally, with the framed ad image on the left
	 * at 8/15 of the screen width and a text and button column on the right.
	 */
	public void buildRecordDialog(final Context context)
	{
		RelativeLayout root = new RelativeLayout(context);
		root.setBackgroundColor(0xd5303030);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		// main fills the root and only hosts mainContent, which RelativeLayout can centre
		// horizontally.
		RelativeLayout main = new RelativeLayout(context);
		root.addView(main, rootParams);

		// Wrap width lets the row be exactly as wide as the image plus the column, so centring it
		// splits any leftover width equally on both sides.
		RelativeLayout.LayoutParams paramsMainContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.FILL_PARENT);
		paramsMainContent.addRule(RelativeLayout.CENTER_HORIZONTAL);

		LinearLayout mainContent = new LinearLayout(context);
		mainContent.setGravity(Gravity.CENTER);
		mainContent.setOrientation(LinearLayout.HORIZONTAL);
		main.addView(mainContent, paramsMainContent);

		// The column is 7/8 as wide as the image, so together they fill the screen: on a 1280 px
		// wide screen the image is 682 px and the column 596 px. Integer division truncates both.
		int recordImageWidth = AdSize.getScreenWidth() * 8 / 15;

		// The image takes a fixed pixel width and the full height of the row.
		LinearLayout.LayoutParams paramsRecord = new LinearLayout.LayoutParams(recordImageWidth, RelativeLayout.LayoutParams.FILL_PARENT);

		RelativeLayout recordContainer = new RelativeLayout(context);
		// Same random frame choice as in buildFrameDialog.
		recordContainer.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_frame_" + RandomUtil.nextInt(6)));
		mainContent.addView(recordContainer, paramsRecord);

		RelativeLayout.LayoutParams paramsAdImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		final ImageView imageView = new ImageView(context);
		recordContainer.addView(imageView, paramsAdImage);

		// Decoded once at build time from the current ad's image path.
		imageView.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(AdManager.getAdInfo().imagePath)));

		imageView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reads the ad info again at click time, as the framed variant does.
				AdInfo info = AdManager.getAdInfo();
				AdUtil.openAd(context, info.link, info.linkId, info.linkType);
			}
		});

		// A 45 dp badge, smaller than the 70 dp badge in portrait, at the frame's top right.
		RelativeLayout.LayoutParams paramsTipsImage = new RelativeLayout.LayoutParams((int)(45 * AdSize.getDensity()), (int)(45 * AdSize.getDensity()));
    	paramsTipsImage.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

    	ImageView tips = new ImageView(context);
    	recordContainer.addView(tips, paramsTipsImage);

    	// Same three badge choices as in buildFrameDialog.
    	switch (RandomUtil.nextInt(3))
    	{
    	case 0:
    		tips.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_new"));
    		break;
    	case 1:
    		tips.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_hot"));
    		break;
    	case 2:
    		tips.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_free"));
    		break;
    	}

    	// With a 682 px image, 682 * 7 / 8 = 596 px for the column, computed from the already
    	// truncated image width.
    	LinearLayout.LayoutParams paramsContent = new LinearLayout.LayoutParams(recordImageWidth * 7 / 8, RelativeLayout.LayoutParams.FILL_PARENT);

    	LinearLayout content = new LinearLayout(context);
    	content.setOrientation(LinearLayout.VERTICAL);
    	mainContent.addView(content, paramsContent);

    	// Both halves of the column share these params; equal weight and full height split the
    	// column height into two equal halves.
    	LinearLayout.LayoutParams paramButtons = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    	paramButtons.weight = 1;

    	// Upper half: gravity BOTTOM pushes the title, description, stars and Get or More row down
    	// against the middle of the column.
    	RelativeLayout recordButtons = new RelativeLayout(context);
    	recordButtons.setGravity(Gravity.BOTTOM);
		content.addView(recordButtons, paramButtons);

		// The inner block is as wide as the column and only as tall as its content, so the
		// parent's bottom gravity can move it.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout llButtons = new LinearLayout(context);
		llButtons.setGravity(Gravity.CENTER);
		llButtons.setOrientation(LinearLayout.VERTICAL);
		recordButtons.addView(llButtons, params);

		// The title text is taken from the current ad info at build time.
		TextView tvTitle = new TextView(context);
		tvTitle.setText(AdManager.getAdInfo().title);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(22);
		tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
		tvTitle.setGravity(Gravity.CENTER);
		llButtons.addView(tvTitle);

		LinearLayout.LayoutParams paramTvdesc = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramTvdesc.setMargins(0, (int)(10 * AdSize.getDensity()), 0, 0);

		TextView tvDesc = new TextView(context);
		// One of three fixed captions is chosen per build; any other value leaves the text empty.
		switch (RandomUtil.nextInt(3))
		{
		case 0:
			tvDesc.setText("Come on,play with your friends!!");
			break;
		case 1:
			tvDesc.setText("Wow,can you break the record?");
			break;
		case 2:
			tvDesc.setText("Oh,Your friends break a new record!!");
			break;
		}
		tvDesc.setTextColor(Color.WHITE);
		tvDesc.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
		tvDesc.setTextSize(14);
		tvDesc.setGravity(Gravity.CENTER);
		llButtons.addView(tvDesc, paramTvdesc);

		// Reuses the description's params, so the stars also get a 10 dp top margin.
		ImageView imageViewStar = new ImageView(context);
		imageViewStar.setBackgroundResource(ResourceUtil.getDrawableId(context, "gameone_dialog_stars"));
		llButtons.addView(imageViewStar, paramTvdesc);

		// A 20 dp gap separates the Get and More row from the stars above.
		LinearLayout.LayoutParams paramButton = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramButton.setMargins(0, (int)(20 * AdSize.getDensity()), 0, 0);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setGravity(Gravity.CENTER);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		llButtons.addView(buttons, paramButton);

		// Get and the ad image do the same thing: both open the ad described by the current
		// AdManager.getAdInfo().
		ImageButton imageButtonGet = new ImageButton(context);
    	imageButtonGet.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_get"));
    	imageButtonGet.setBackgroundColor(Color.TRANSPARENT);
     	buttons.addView(imageButtonGet);

     	if (AdConfig.isMoreEnabled())
     	{
	    	ImageButton imageButtonMore = new ImageButton(context);
	    	imageButtonMore.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_more"));
	    	imageButtonMore.setBackgroundColor(Color.TRANSPARENT);
	     	buttons.addView(imageButtonMore);

	     	imageButtonMore.setOnClickListener(new OnClickListener()
	     	{
	     		@Override
	     		public void onClick(View v)
	     		{
	     			if (moreListener != null)
	     			{
	     				moreListener.onMoreClick();
	     			}
	     		}
	     	});
     	}

     	// Like the image handler, this reads the ad info on each tap rather than capturing it at
     	// build time.
     	imageButtonGet.setOnClickListener(new OnClickListener()
     	{
     		@Override
     		public void onClick(View v)
     		{
     			AdInfo info = AdManager.getAdInfo();
     			AdUtil.openAd(context, info.link, info.linkId, info.linkType);
     		}
     	});

     	// Lower half of the column, holding the exit question and the Yes and Cancel buttons.
     	RelativeLayout bottomButtons = new RelativeLayout(context);
		content.addView(bottomButtons, paramButtons);

		// The Yes and Cancel row is bottom-aligned and centred with a 20 dp bottom margin.
		RelativeLayout.LayoutParams paramsBottomButtons = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsBottomButtons.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsBottomButtons.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsBottomButtons.setMargins(0, 0, 0, (int)(20 * AdSize.getDensity()));

		LinearLayout llBottomButtons = new LinearLayout(context);
		llBottomButtons.setGravity(Gravity.CENTER);
		llBottomButtons.setOrientation(LinearLayout.HORIZONTAL);
		bottomButtons.addView(llBottomButtons, paramsBottomButtons);

		// Yes and Cancel use wrap-content params without weights, so they sit side by side at
		// their natural size.
		ImageButton btnYes = new ImageButton(context);
		btnYes.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_yes"));
		btnYes.setBackgroundColor(Color.TRANSPARENT);
		llBottomButtons.addView(btnYes);

		ImageButton btnCancel = new ImageButton(context);
		btnCancel.setImageResource(ResourceUtil.getDrawableId(context, "gameone_btns_cancel"));
		btnCancel.setBackgroundColor(Color.TRANSPARENT);
		llBottomButtons.addView(btnCancel);

    	// Yes only notifies exitListener, as in the other full-screen variant.
    	btnYes.setOnClickListener(new OnClickListener()
    	{
    		 @Override
    		public void onClick(View view)
    		{
    			if (exitListener != null)
    			{
    				exitListener.onExitEvent();
    			}
    		}
    	});

    	btnCancel.setOnClickListener(new OnClickListener()
    	{
    		@Override
    		public void onClick(View view)
    		{
    			if (cancelListener != null)
    			{
    				cancelListener.onCancelEvent();
    			}
    		}
    	});

    	// The question text is bottom-aligned 85 dp above the lower half's bottom edge, which puts
    	// it above the Yes and Cancel row that has a 20 dp margin.
    	RelativeLayout.LayoutParams paramExit = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	paramExit.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	paramExit.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	paramExit.setMargins(0, 0, 0, (int)(85 * AdSize.getDensity()));

    	TextView tvExit = new TextView(context);
    	tvExit.setText("Are you sure to exit?");
    	tvExit.setGravity(Gravity.CENTER);
    	tvExit.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
    	tvExit.setTextColor(Color.GRAY);
    	tvExit.setTextSize(16);
    	tvExit.setGravity(Gravity.TOP);
    	bottomButtons.addView(tvExit, paramExit);

    	// This variant has no close corner and no tap handler on the backdrop, so only the
    	// listener-backed buttons and the ad taps react.
    	addView(root, rootParams);
	}
}
