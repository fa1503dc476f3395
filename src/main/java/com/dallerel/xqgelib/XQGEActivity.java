/*
 * A NativeActivity subclass whose public methods give the code it hosts access to Android
 * services: string-resource text rendered to PNG bytes, blocking HTTP GET and POST, device and
 * display queries, a hidden edit field that drives the soft keyboard, a popup web view, toasts,
 * vibration and background music. Work that touches views is posted with runOnUiThread, while
 * flags such as m_bEditInited and fields such as m_webView are also read on the calling thread. A
 * battery receiver registered in onCreate keeps battery_level current for getBatteryLevel.
 * setDisplayStretch must come before setShowWebViewWindow, and both must come before the first
 * showWebView, because each step reads the values stored by the one before it.
 */
package com.dallerel.xqgelib;

import android.app.ActivityManager;
import android.app.NativeActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Fields prefixed m_ hold state shared between a caller and the tasks it posts to the UI thread;
 * each posted task reads the field when it runs, not when it was posted.
 */
public class XQGEActivity extends NativeActivity{
	public static final String ENGINE_TAG = "XQGE_LIB";
	public static final String HTTP_ERROR = "HTTP_ERROR";
	public static final String ECHO = "ECHO";
	/**
	 * Created lazily by initRNG and then shared by every instance, because the field is static.
	 */
	private static Random randomNumberGenerator;
    /**
     * Written only by the HTTP helpers when a request fails and never cleared on success, so these
     * two always describe the most recent failure.
     */
    protected String lastErrorCode;
    protected String lastErrorMessage;
    WebView m_webView;
    /**
     * Carries the text from setEditText to its posted task; a second call made before the task
     * runs replaces the text that the task applies.
     */
    private String m_strEditText = "";
    XQGEEditText m_myEditView = null;
    /**
     * 1 selects a text keyboard, 2 or 3 a number keyboard, and any other value a text keyboard.
     */
    private int m_nEditKeyType = 0;
    WindowManager.LayoutParams m_myParams = null;
    /**
     * Set to this in onCreate; the posted tasks and view constructors use it, so those methods
     * need onCreate to have run first.
     */
    XQGEActivity m_myActivity = null;
    /**
     * True only between a successful addXQGEEdit and the next successful removeXQGEEdit.
     */
    boolean m_bEditInited = false;
    LinearLayout m_myLayout = null;
    boolean m_bShowTopWindow = false;
    /**
     * Scale factors applied by setShowWebViewWindow; the default 1.0 leaves coordinates unchanged.
     */
    private float m_fStretchDisplayW = 1.0F;
    private float m_fStretchDisplayH = 1.0F;
    PopupWindow m_popWindow = null;
    android.widget.FrameLayout.LayoutParams m_webParams = null;
    LinearLayout m_webLayout = null;
    LinearLayout m_webMainLayout = null;
    String m_strWebUrl = "";
    /**
     * Popup position and size, used only when showWebView builds the popup; 0,0 and 640x320 apply
     * if setShowWebViewWindow was never called.
     */
    int m_nWebX = 0;
    int m_nWebY = 0;
    int m_nWebWidth = 640;
    int m_nWebHeight = 320;
    XQGEMusic m_myMusic = null;
    private BroadcastReceiver batteryReceiver = null;
	/**
	 * Holds the raw "level" extra of the last battery broadcast, not divided by any scale; it
	 * starts at 100 and becomes 0 if a broadcast lacks the extra.
	 */
	private int battery_level = 100;
	public static final int SOFT_INPUT_STATE_ALWAYS_VISIBLE = 0x05;
	
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
	    LOGI("XQGEActivity onCreate");
	    super.onCreate(savedInstanceState);
	    m_myActivity = this;
	    // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
	    // battery_level is real soon after onCreate.
	    batteryReceiver = new BroadcastReceiver(){
	    	@Override
	    	public void onReceive(Context context, Intent intent){
	    		battery_level = intent.getIntExtra("level", 0);
	    	}
	    };
	    // The matching unregisterReceiver is in onDestroy.
	    registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
    @Override
    public void onResume() {
    	LOGI("XQGEActivity onResume");
	   super.onResume();
	   if(m_myMusic != null)
	   {
		   // Resumes music that onSaveInstanceState paused; the edit field is not restored here
		   // and returns only when a method next calls addXQGEEdit.
		   m_myMusic.resumeBackgroundMusic();
	   }
    }
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		LOGI("XQGEActivity onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
		// Detaches the hidden edit window whenever state is saved, so it does not stay attached to
		// the window manager while the activity is in the background.
		removeXQGEEdit();
		if(m_myMusic != null)
		{
			m_myMusic.pauseBackgroundMusic();
		}
	}

	@Override
	protected void onDestroy() {
		LOGI("XQGEActivity onDestroy");
		super.onDestroy();
		removeXQGEEdit();
		unregisterReceiver(batteryReceiver);
	}
	
	/**
	 * Returns the superclass of the runtime class; for a direct XQGEActivity instance this is the
	 * NativeActivity Class object. Both class names are printed to standard output first.
	 */
	public Object getXQGEClass()
	{
		System.out.println("getXQGEClass:" + this.getClass().toString());
		System.out.println("getXQGEClass:" + this.getClass().getSuperclass().toString());
		return this.getClass().getSuperclass();
	}
	
	/**
	 * Holds the class lock so that two threads racing past the unlocked check in random still end
	 * up sharing a single Random.
	 */
	private synchronized static Random initRNG() {
		Random rng = randomNumberGenerator;
		if (rng == null) {
			rng = new Random();
			randomNumberGenerator = rng;
		}
		return rng;
	}
	
	/**
	 * Uses Locale.toString form, language and country joined by an underscore, for example
	 * "en_US".
	 */
	public String getDefaultLocale()
	{
		return Locale.getDefault().toString();
	}
	
	/**
	 * Renders one line of white anti-aliased text on a transparent background and returns it as
	 * PNG bytes. The text is a format string from the app's string resources, filled with up to
	 * six arguments.
	 */
	public byte[] loadTextBitmap(
			String text, int nFontSize, String strFontType,
			boolean bBold, boolean bItalic,
			String param1, String param2,
			String param3, String param4,
			String param5, String param6) {
		// Everything up to and including the first "::" is dropped and the rest is taken as a
		// resource name, so "ui::title" looks up "title". With no "::", indexOf gives -1 and one
		// character is dropped: "title" looks up "itle".
		String target = text.substring(text.indexOf( "::" ) + 2);
		int resID = getResources().getIdentifier(target, "string", getPackageName());
		String src = " ";
		// An id of 0 means the resource was not found; the format string then stays " ", which
		// renders a one-space image.
		if (resID != 0) {
			src = getResources().getString(resID);
		}
		// Arguments that the format string does not reference are ignored, so a resource with no
		// format specifiers comes out unchanged.
		target = String.format(src, param1, param2, param3, param4, param5, param6);
		
		Paint mTextPaint = new Paint();
		Paint mbackgroundPaint = new Paint();
		// With no font name, only bold and bold-italic change the face; italic alone keeps the
		// default face.
		if (strFontType.length() == 0) {
			if (bBold && bItalic) {
				mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
			} else if (bBold) {
				mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			}
		} else {
			Typeface trueType = Typeface.DEFAULT;
			String name = strFontType.toLowerCase();
			if (name.equals("serif")) {
				trueType = Typeface.SERIF;
			} else if (name.equals("sans_serif")) {
				trueType = Typeface.SANS_SERIF;
			} else if (name.equals("monospace")) {
				trueType = Typeface.MONOSPACE;
			} else {
				// A name containing a dot is used as the asset path as given; otherwise ".ttf" is
				// appended, so "title" loads the asset "title.ttf".
				if(strFontType.contains("."))
				{
					 trueType = Typeface.createFromAsset(this.getAssets(), strFontType);
					 
				}
				else
				{
					trueType = Typeface.createFromAsset(this.getAssets(), strFontType + ".ttf");
				}
			}
			
			// As in the default-font branch, italic without bold is not applied.
			if (bBold && bItalic) {
				mTextPaint.setTypeface(Typeface.create(trueType, Typeface.BOLD_ITALIC));
			} else if (bBold) {
				mTextPaint.setTypeface(Typeface.create(trueType, Typeface.BOLD));
			} else {
				mTextPaint.setTypeface(trueType);
			}
		}
		mTextPaint.setColor(Color.WHITE);
		// A size of zero or less keeps Paint's default text size.
		if(nFontSize > 0)
		{
			mTextPaint.setTextSize(nFontSize);
		}
		mTextPaint.setAntiAlias(true);
		mbackgroundPaint.setColor(Color.TRANSPARENT);
		mbackgroundPaint.setStyle(Paint.Style.FILL);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// The width is the measured advance rounded up. The height is the sum of the absolute
		// ascent, descent and leading, rounded up: an ascent of -20.3, a descent of 5.2 and a
		// leading of 0 give 26.
		int textWidth = (int) Math.ceil(mTextPaint.measureText(target));
		int fontHeight = (int) Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
		// Bitmap.createBitmap rejects a width or height of zero, so a resource that resolves to an
		// empty string makes this throw IllegalArgumentException.
		Bitmap bTarget = Bitmap.createBitmap(textWidth, fontHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bTarget);
		canvas.drawRect(0, 0, textWidth, fontHeight, mbackgroundPaint);
		// Placing the baseline at fontHeight minus descent puts descenders at the bottom edge and
		// any leading above the ascent.
		canvas.drawText(target, 0, fontHeight - fm.descent, mTextPaint);
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    // PNG keeps the alpha channel; the quality argument is ignored for PNG.
	    bTarget.compress(Bitmap.CompressFormat.PNG, 100, bos);
	    return bos.toByteArray();
	}

	/**
	 * Returns a value in 0 to max-1; Random.nextInt throws IllegalArgumentException when max is
	 * zero or negative.
	 */
	public int random(int max) {
		// The static field is read without the lock first, and initRNG checks it again under the
		// lock.
		Random rng = randomNumberGenerator;
		if (rng == null) {
			rng = initRNG();
		}
		return rng.nextInt(max);
	}
	public String getLastErrorMessage() {
		return lastErrorMessage;
	}

	public String getLastErrorCode() {
		return lastErrorCode;
	}
	
	public void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		if (vibrator != null) {
			// Vibrates for 400 ms.
			vibrator.vibrate(400);
		}
	}

	 public String getDataFilePath(String filename)
	 {
		 // For example, "save.dat" becomes the app's private files directory, a separator, then
		 // "save.dat".
		 return getFilesDir() + File.separator + filename;
	 }
	 
	 public String getPackName()
	 {
		 return getApplicationInfo().packageName;
	 }
	 
	 /**
	  * The factors are only stored here; they affect later setShowWebViewWindow calls, not a popup
	  * that is already showing.
	  */
	 public void setDisplayStretch(float stretchX, float stretchY)
	 {
		 LOGI("setDisplayStretch:" + stretchX + "," + stretchY);
		 m_fStretchDisplayW = stretchX;
		 m_fStretchDisplayH = stretchY;
	 }
	 
	 public int getFreeMemory()
	{
	    try
	    {
	        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
	        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	        am.getMemoryInfo(mi);
	        // availMem is in bytes, so this returns kilobytes; any exception returns 64*1024 =
	        // 65536 KB.
	        return (int) (mi.availMem / 1024);
	    }
	    catch(Exception ex)
	    {
	        return 64 * 1024;
	    }
	}
	 
	 public int getBatteryLevel()
	 {
		 return battery_level;
	 }
	 
	 /**
	  * duration goes to Toast.makeText unchanged, so it should be Toast.LENGTH_SHORT or
	  * Toast.LENGTH_LONG.
	  */
	 public void toast(final String text, final int duration)
	 {
		 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(XQGEActivity.this,text, duration).show();
				}
			});
	 }
	 
    /**
     * Performs a blocking GET with a fresh client and returns the whole body, or null on failure.
     * On failure lastErrorCode holds the HTTP status or "-1" for an IOException. Only IOException
     * is caught, so a malformed URL throws to the caller.
     */
    public String httpRequestByGET(String xml,int timeout_ms) 
    {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams params = httpClient.getParams();
            // The same value bounds both the connection attempt and each wait for data on the
            // socket, in milliseconds.
            HttpConnectionParams.setConnectionTimeout(params, timeout_ms);    
            HttpConnectionParams.setSoTimeout(params, timeout_ms); 
            HttpGet httpGet = new HttpGet(xml);
            HttpResponse serverResponse = httpClient.execute(httpGet);
            StatusLine status = serverResponse.getStatusLine();
            // Any status below 400, including 3xx, takes the success path.
            if (status.getStatusCode() < 400) {
                InputStream content = serverResponse.getEntity().getContent();
                InputStreamReader isr = new InputStreamReader(content);
                BufferedReader buffreader = new BufferedReader(isr);
                StringBuffer xmlString = new StringBuffer();
                String line = "";
                // readLine strips line terminators, so a body of "a\nb" is returned as "ab".
                while ((line = buffreader.readLine()) != null) {
                    xmlString.append(line);
                }
                String response = xmlString.toString();
                content.close();
                return  response;
            } else {
                lastErrorCode = String.valueOf(status.getStatusCode());
                lastErrorMessage = status.getReasonPhrase();
            }
        } catch (IOException e) {
            lastErrorCode = "-1";
            lastErrorMessage = e.getLocalizedMessage();
        } finally {
            // Runs on every path, including after a successful return, so the connection manager
            // is shut down on each call.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }
    
    /**
     * Same flow as httpRequestByGET, but sends data as the request body. StringEntity(String)
     * encodes it as text/plain in ISO-8859-1.
     */
    public String httpRequestByPOST(String xml,int timeout_ms,String data) 
    {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams params = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, timeout_ms);
            HttpConnectionParams.setSoTimeout(params, timeout_ms);
            HttpPost httpPost = new HttpPost(xml);
            StringEntity strEntity = new StringEntity(data);
            httpPost.setEntity(strEntity);
            HttpResponse serverResponse = httpClient.execute(httpPost);
            StatusLine status = serverResponse.getStatusLine();
            if (status.getStatusCode() < 400) {
                InputStream content = serverResponse.getEntity().getContent();
                InputStreamReader isr = new InputStreamReader(content);
                BufferedReader buffreader = new BufferedReader(isr);
                StringBuffer xmlString = new StringBuffer();
                String line = "";
                while ((line = buffreader.readLine()) != null) {
                    xmlString.append(line);
                }
                String response = xmlString.toString();
                content.close();
                return  response;
            } else {
                lastErrorCode = String.valueOf(status.getStatusCode());
                lastErrorMessage = status.getReasonPhrase();
            }
        } catch (IOException e) {
            lastErrorCode = "-1";
            lastErrorMessage = e.getLocalizedMessage();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    public void setShowTopWindow(boolean bShow)
    {
    	m_bShowTopWindow = bShow;
    }
    
    /**
     * Reports true while the edit field is attached, even when setShowTopWindow(false) was called.
     */
    public boolean isShowTopWindow()
    {
    	return m_bShowTopWindow || m_bEditInited;
    }
    
    /**
     * Must run on the UI thread, which is why the public wrappers post it. It builds the field
     * only when none is attached and always returns true; a failure is printed and leaves
     * m_bEditInited false.
     */
    public boolean addXQGEEdit()
    {
    	LOGI("addXQGEEdit:" + m_bEditInited);
		if (!m_bEditInited || m_myEditView == null ) {
	    	try
	    	{
	    		m_myEditView = new XQGEEditText(m_myActivity);
				m_myEditView.setHeight(1);
				m_myEditView.setWidth(1);
				m_myEditView.setInputType(5);
				m_myEditView.setFocusable(true);
				m_myEditView.requestFocus();
				// a 1x1 off-screen window that hosts the hidden edit field
				m_myParams = new WindowManager.LayoutParams(1, 1,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
						PixelFormat.RGBA_8888);
		    	// With left and top gravity, x and y are absolute offsets from the top-left
		    	// corner.
		    	m_myParams.gravity = Gravity.LEFT | Gravity.TOP;
				m_myParams.x = 1000;
				m_myParams.y = 1000;

				m_myLayout = new LinearLayout(m_myActivity);
				m_myLayout.addView(m_myEditView);

				getWindowManager().addView(m_myLayout, m_myParams);
				// The listener is bound only after the window is attached, and the flag is set
				// last, so an exception in addView leaves the flag false.
				m_myEditView.bindListener();
				m_bEditInited = true;
				LOGI("addXQGEEdit End");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return true;
    }
    
	/**
	 * Runs directly from onSaveInstanceState and onDestroy, and on the UI thread through
	 * removeEditFormScreen and hideKeyInput. If any step throws, the flag stays true and the field
	 * reference is kept.
	 */
	public void removeXQGEEdit() {
		LOGI("removeXQGEEdit " + m_bEditInited);
		if (m_bEditInited) {
			try {
				m_myEditView.removeListener();
				m_myLayout.removeAllViews();
				getWindowManager().removeViewImmediate(m_myLayout);
				m_bEditInited = false;
				m_myEditView = null;
				LOGI("removeXQGEEdit End");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
    /**
     * Tests the flag on the caller's thread and returns true before the posted addXQGEEdit has
     * run.
     */
    public boolean addEditToScreen()
    {
    	LOGI("addEditToScreen:" + m_bEditInited);
		if (!m_bEditInited) {
			
			m_myActivity.runOnUiThread(new Runnable(){
				public void run()
				{
					addXQGEEdit();
				}
			});
		}
		return true;
    }
    
    public void removeEditFormScreen() {
		LOGI("removeEditFormScreen:" + m_bEditInited);
		if (m_bEditInited) {
			m_myActivity.runOnUiThread(new Runnable(){
				public void run()
				{
					removeXQGEEdit();
					LOGI("end removeEditFormScreen:" + m_bEditInited);
				}
			});
		}
	}
	
	public boolean isShowEdit()
	{
		return m_bEditInited;
	}

	/**
	 * Posts a task that attaches the field if needed, replaces its text and places the cursor at
	 * the end, so further typing appends. It returns true before the task runs and whether or not
	 * the field could be attached.
	 */
	public boolean setEditText(String text)
	{
		m_strEditText = text;
		m_myActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				addXQGEEdit();
				if(m_bEditInited)
				{
					try {
						LOGI("setEditText:" + m_strEditText + ",len:" + m_strEditText.length());
						if(m_strEditText == "" || m_strEditText.length() < 1)
						{
							m_myEditView.setText("");
						}
						m_myEditView.setText(m_strEditText);
						Editable etext = m_myEditView.getText();
						int position = etext.length();
						Selection.setSelection(etext, position);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		return true;
	}
	
	public String getEditText()
	{
		if(!m_bEditInited)
		{
			return "";
		}
		// The text is read on the UI thread; a caller on another thread waits for it, at most a
		// second, so that a UI thread that waits for the engine is not locked with it.
		final String[] editText = { "" };
		final CountDownLatch read = new CountDownLatch(1);
		// When getEditText is called on the UI thread, runOnUiThread runs this task at once, so
		// the await below returns without waiting.
		m_myActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				try {
					editText[0] = m_myEditView.getText().toString();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				read.countDown();
			}
		});
		try {
			// The result of await is ignored; on timeout or a failed read, the method returns "".
			read.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		return editText[0];
	}
	
	/**
	 * Attaches the field if needed, sets the keyboard type from m_nEditKeyType and asks the field
	 * to open the IME. It returns true before the posted task runs.
	 */
	public boolean showKeyInput(int type)
	{
		m_nEditKeyType = type;
		m_myActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				addXQGEEdit();
				if(m_bEditInited)
				{
					if(m_nEditKeyType == 1)
					{
						m_myEditView.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					else if(m_nEditKeyType == 2 || m_nEditKeyType == 3)
					{
						m_myEditView.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					else
					{
						m_myEditView.setInputType(InputType.TYPE_CLASS_TEXT);
					}
					m_myEditView.setFocusable(true);
					m_myEditView.openIMEKeyboard();
				}
			}
		});
		Log.i(ENGINE_TAG, "\ufffd\ufffd\u02be\ufffd\ufffd\ufffd\ufffd");
		return true;
	}
	
	/**
	 * Returns false without doing anything when no field is attached; otherwise it posts a task
	 * that closes the keyboard and then detaches the field.
	 */
	public boolean hideKeyInput()
	{
		if(!m_bEditInited)
		{
			Log.i(ENGINE_TAG, "\ufffd\ufffd\ufffd\u063c\ufffd\ufffd\ufffd,\ufffd\ufffd\u00fb\ufffd\ufffd\u02beEdit");
			return false;
		}
		
		m_myActivity.runOnUiThread(new Runnable(){
			public void run()
			{
				m_myEditView.closeIMEKeyboard();
				removeXQGEEdit();
			}
		});
		Log.i(ENGINE_TAG, "\ufffd\ufffd\ufffd\u063c\ufffd\ufffd\ufffd");
		return true;
	}
	
	public static void editInputEvent(String strText)
	{
	}
	
	/**
	 * Returns true when an existing web view was told to load the URL, and false when a new popup
	 * is being built, which also loads the URL.
	 */
	public boolean showWebView(String url)
	{
		LOGI("showWebView");
		m_strWebUrl = url;
		if(m_webView != null)
		{
			 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						m_webView.loadUrl(m_strWebUrl);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return true;
		}
		else
		{
			 runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							
							m_popWindow = new PopupWindow(m_myActivity);
							m_popWindow.setWidth(320);
							m_popWindow.setHeight(150);
							// WRAP_CONTENT replaces the 320x150 set just above, so the popup takes
							// the size of its content, the web view at m_webParams.
							m_popWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							m_webLayout = new LinearLayout(m_myActivity);
							m_webMainLayout = new LinearLayout(m_myActivity);
							m_webLayout.setPadding(-5, -5, -5, -5);
							android.view.ViewGroup.MarginLayoutParams  lp = new  android.view.ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, 0, 0, 0);
							m_webLayout.setOrientation(LinearLayout.VERTICAL); 
							m_webView = new WebView(m_myActivity);
							WebSettings webSettings = m_webView.getSettings();  
							webSettings.setJavaScriptEnabled(true);
							m_webView.loadUrl(m_strWebUrl);
							// Links load inside the same view. Any URL containing "tel:" is
							// consumed and not loaded, because the method returns true either way.
							m_webView.setWebViewClient(
									new WebViewClient() { 
										@Override
										public boolean shouldOverrideUrlLoading(WebView view, String url) {
										 	if(url.indexOf("tel:") < 0 ) {
										 		 view.loadUrl(url); 
										 	 }
										 	return true;
										} 
									});
							// The size comes from m_nWebWidth and m_nWebHeight as they are now; a
							// later setShowWebViewWindow does not resize a view that already
							// exists.
							m_webParams = new android.widget.FrameLayout.LayoutParams(m_nWebWidth, m_nWebHeight);
							m_webLayout.addView(m_webView, m_webParams);
							LOGI("addView:");
							m_popWindow.setContentView(m_webLayout);
							// Replaces the activity's content with the empty m_webMainLayout,
							// which then serves as the anchor view for showAtLocation.
							m_myActivity.setContentView(m_webMainLayout, lp);
							// With NO_GRAVITY, m_nWebX and m_nWebY are absolute window
							// coordinates.
							m_popWindow.showAtLocation(m_webMainLayout, Gravity.NO_GRAVITY, m_nWebX, m_nWebY);
							m_popWindow.update();
							LOGI("add WebView End");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			 return false;
		}
	}
	
	/**
	 * Scales the design coordinates by the stretch factors and truncates them. With a stretch of
	 * 1.5, x=100 becomes 150 and width=640 becomes 960. It always returns 1.
	 */
	public int setShowWebViewWindow(int x,int y,int width,int height)
	{
		m_nWebX = (int) (x * m_fStretchDisplayW);
		m_nWebY = (int) (y * m_fStretchDisplayH);
		m_nWebWidth = (int) (width * m_fStretchDisplayW);
		m_nWebHeight = (int) (height * m_fStretchDisplayH);
		return 1;
	}
	
	/**
	 * Tears the popup down completely, so the next showWebView builds a new one. If no popup was
	 * ever built, the null access is caught and printed.
	 */
	public boolean hideWebView()
	{
		LOGI("hideWebView");
		 runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						m_webLayout.removeView(m_webView);
						LOGI("hideWebView removeView");
						m_webView.destroy();
						LOGI("hideWebView destroy");
						m_webView = null;
						m_popWindow.dismiss();
						m_webMainLayout.removeAllViews();
						LOGI("hideWebView removeAllViews");
						LOGI("hide WebView End");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		return true;
	}
	public void LOGI(String str)
	{
		// Passing a null Throwable logs the message alone.
		Log.i(ENGINE_TAG, str, null);
	}
	
	public void LOGE(String str)
	{
		Log.e(ENGINE_TAG, str, null);
	}
	
	public void LOGW(String str)
	{
		Log.w(ENGINE_TAG, str, null);
	}
	
	public void setOrientationLandscape()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	
	public void setOrientationPortrait()
	{
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	public String getDeviceName() {
		return Build.DEVICE;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}
	
	public static String getStaticDeviceModel() {
		return Build.MODEL;
	}
	
	public boolean isSimulator() {
		// Both strings must match exactly; "sdk" and "generic" are the values the stock emulator
		// image reports.
		return "sdk".equals(Build.MODEL) && "generic".equals(Build.DEVICE);
	}
	
	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
	 
	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}
	 
	public int getDPI() {
		int mDPI = -1;
		Display d = getWindowManager().getDefaultDisplay();
		if (d != null) {
			DisplayMetrics res = new DisplayMetrics();
			d.getMetrics(res);
				// density times 160 gives an approximate dpi: a density of 2.0 gives 320.
				mDPI = (int) (res.density * 160.0f);
		}
		return mDPI;
	}

	/**
	 * Pixel size of the default display from its DisplayMetrics; -1 if no display is returned.
	 */
	public int getScreenWidth() {
		int mScreenWidth = -1;
		Display d = getWindowManager().getDefaultDisplay();
		if (d != null) {
			DisplayMetrics res = new DisplayMetrics();
			d.getMetrics(res);
			mScreenWidth = res.widthPixels;
		}
		return mScreenWidth;
	}
	
	public int getScreenHeight() {
		int mScreenHeight = -1;
		Display d = getWindowManager().getDefaultDisplay();
		if (d != null) {
			DisplayMetrics res = new DisplayMetrics();
			d.getMetrics(res);
			mScreenHeight = res.heightPixels;
		}
		return mScreenHeight;
	}

    /**
     * Maps Surface rotation constants to degrees; any other value stays 0.
     */
    public int getRotation() {
        int degrees = 0;
        final int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        switch (rotation) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        }
        return degrees;
    }
    
    public int getNativeOrientation(int width, int height) {
        // 0 for landscape
        // 1 for portrait
        int rotation = getRotation();
        boolean flip = (rotation == 90 || rotation == 270);
        boolean portrait = width < height;

        // Returns 0 when rotated by 90 or 270 with width <= height, or when not rotated with width
        // >= height. Rotation 90 at 1080x1920 gives 0, rotation 0 at 1920x1080 gives 0, rotation 0
        // at 1080x1920 gives 1, and rotation 90 at 1920x1080 gives 1.
        if ( (flip && width <= height) || (!portrait && !flip))
        {
            return 0;
        }
        return 1;
    }
    
    /**
     * Returns the hash code of the package's first signing signature, or -1 when the package is
     * not found or any other exception occurs.
     */
    public int getPackHashCode(String strPackName)
    {
    	int hashcode = -1;
        try
        {
        	PackageInfo pInfo = getPackageManager().getPackageInfo(strPackName, PackageManager.GET_SIGNATURES);
        	Signature[] signs = pInfo.signatures;
    		Signature sign = signs[0];
    		hashcode = sign.hashCode();
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
    	return hashcode;
    }
    
    public void terminateProcess() {
		// Kills the current process at once; no further lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public String getCurrentLanguage() {
		// Language code only, for example "en", unlike getDefaultLocale.
		return Locale.getDefault().getLanguage();
	}
	
	public void openUrl(String url)
	{
		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Names the stock browser component explicitly; where it is missing, the system chooses a
		// handler.
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
		try {
			startActivity(it);
		} catch (ActivityNotFoundException ex) {
			it.setComponent(null);
			// This second attempt is not caught, so ActivityNotFoundException reaches the caller
			// when nothing can view the URL.
			startActivity(it);
		}
	}
	
	public void setNotSleep()
	{
		// The flag is never cleared in this class, so the screen stays on for the life of the
		// window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Only 1 loops; any other value plays the file once. The music object is created on first use
	 * and reused after that.
	 */
	public void playMusic(String filename,int bRepeat)
	{
		boolean bLoop = false;
		if(bRepeat == 1)
		{
			bLoop = true;
		}
		if(m_myMusic == null)
		{
			m_myMusic = new XQGEMusic(m_myActivity);
		}
		m_myMusic.playBackgroundMusic(filename,bLoop);
	}
	
	public void stopMusic()
	{
		if(m_myMusic != null)
		{
			m_myMusic.stopBackgroundMusic();
		}
	}
	
	public void pauseMusic()
	{
		if(m_myMusic != null)
		{
			m_myMusic.pauseBackgroundMusic();
		}
	}
	
	public void setMusicVolume(int nVolume)
	{
		if(m_myMusic != null)
		{
			// Maps 0 to 100 onto 0.0 to 1.0, so 50 becomes 0.5.
			m_myMusic.setBackgroundVolume(0.01f * nVolume);
		}
	}
}
