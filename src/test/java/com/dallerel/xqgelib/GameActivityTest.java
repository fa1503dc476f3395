/*
 * Drives GameActivity under Robolectric through the XQGEActivity calls the native engine makes:
 * battery and lifecycle, device facts, text bitmaps, small platform calls, HTTP, the hidden edit
 * field, the web view popup and music. The engine shadows replace the native library.
 * ShadowGameActivity.inputs records each text passed to androidInputKeyEvent, so tests can check
 * what the engine would receive. Each test builds a fresh activity in start.
 */
package com.dallerel.xqgelib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.gameone.turborushracing.GameActivity;
import com.sun.net.httpserver.HttpServer;

import engine.ShadowGameActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	private ActivityController<GameActivity> controller;
	private XQGEActivity activity;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void lifecycleFollowsBatteryAndTearsDownTheEdit()
	{
		// Before any battery broadcast, the level reads 100.
		assertEquals(100, activity.getBatteryLevel());
		// With level 42 and scale 50, the test expects the raw level 42, not 42*100/50 = 84.
		// Idling the main looper delivers the sticky broadcast.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 50));
		shadowOf(getMainLooper()).idle();
		assertEquals(42, activity.getBatteryLevel());

		activity.setEditText("a");
		assertTrue(activity.isShowEdit());
		// Pausing and saving state is expected to hide the edit field.
		controller.pause().saveInstanceState(new Bundle());
		assertFalse(activity.isShowEdit());

		// Counting the application's receivers around stop and destroy checks that exactly one is
		// unregistered.
		int receivers = shadowOf(activity.getApplication()).getRegisteredReceivers().size();
		controller.stop().destroy();
		assertEquals(receivers - 1, shadowOf(activity.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	@Config(qualifiers = "fr-rFR-w360dp-h640dp-xhdpi")
	public void reportsDeviceFacts() throws Exception
	{
		// 360dp by 640dp at xhdpi, 2 pixels per dp and 320 dpi, gives 720 by 1280 pixels. The
		// fr-rFR qualifier sets the locale read below.
		assertEquals(720, activity.getScreenWidth());
		assertEquals(1280, activity.getScreenHeight());
		assertEquals(320, activity.getDPI());
		assertEquals(0, activity.getRotation());
		// At rotation 0, a 720x1280 screen reports 1 and 1280x720 reports 0. After the display
		// turns 90 degrees the two answers swap, and getRotation reports degrees.
		assertEquals(1, activity.getNativeOrientation(720, 1280));
		assertEquals(0, activity.getNativeOrientation(1280, 720));
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		assertEquals(90, activity.getRotation());
		assertEquals(0, activity.getNativeOrientation(720, 1280));
		assertEquals(1, activity.getNativeOrientation(1280, 720));

		// The model stays sdk throughout, so the device value decides: generic counts as a
		// simulator, phone does not.
		ShadowBuild.setModel("sdk");
		ShadowBuild.setDevice("generic");
		assertTrue(activity.isSimulator());
		assertEquals("sdk", activity.getDeviceModel());
		ShadowBuild.setDevice("phone");
		assertFalse(activity.isSimulator());
		assertEquals("phone", activity.getDeviceName());

		assertEquals(35, activity.getSDKVersion());
		assertEquals("15", activity.getOSVersion());
		assertEquals("fr_FR", activity.getDefaultLocale());
		assertEquals("fr", activity.getCurrentLanguage());
		assertEquals("com.gameone.turborushracing", activity.getPackName());
		assertEquals(activity.getFilesDir() + "/save.dat", activity.getDataFilePath("save.dat"));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 2 GiB is 2147483648 bytes, and 2147483648 / 1024 = 2097152, so free memory is reported
		// in KiB.
		assertEquals(2097152, activity.getFreeMemory());

		PackageInfo info = new PackageInfo();
		info.packageName = "com.other.game";
		Signature signature = new Signature("3082");
		info.signatures = new Signature[] { signature };
		shadowOf(activity.getPackageManager()).installPackage(info);
		// The result is the installed signature's hashCode; a package the manager doesn't know
		// gives -1.
		assertEquals(signature.hashCode(), activity.getPackHashCode("com.other.game"));
		assertEquals(-1, activity.getPackHashCode("com.unknown"));

		assertEquals(XQGEActivity.class, activity.getXQGEClass());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawsStringResourcesToPng()
	{
		// The txt:: prefix names a string resource. app_name draws real text, while a missing name
		// still gives a narrow but non-empty PNG of the same height at size 24.
		byte[] png = activity.loadTextBitmap("txt::app_name", 24, "", true, false, null, null, null, null, null, null);
		Bitmap text = BitmapFactory.decodeByteArray(png, 0, png.length);
		byte[] blankPng = activity.loadTextBitmap("txt::no_such_string", 24, "serif", false, false, null, null, null, null, null, null);
		Bitmap blank = BitmapFactory.decodeByteArray(blankPng, 0, blankPng.length);
		assertTrue(text.getWidth() > 5 * blank.getWidth());
		assertTrue(blank.getWidth() > 0);
		assertEquals(text.getHeight(), blank.getHeight());
	}

	@Test
	public void servesTheEngineSmallCalls()
	{
		// Fifty draws of random(3) must all fall between 0 and 2.
		for (int i = 0; i < 50; i++)
		{
			int n = activity.random(3);
			assertTrue(n >= 0 && n < 3);
		}
		activity.vibrate();
		assertEquals(400, ((ShadowVibrator) Shadow.extract(activity.getSystemService(Context.VIBRATOR_SERVICE))).getMilliseconds());
		activity.toast("saved", 0);
		assertEquals("saved", ShadowToast.getTextOfLatestToast());

		activity.openUrl("http://example.com/");
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.com/", browse.getDataString());
		assertEquals("com.android.browser", browse.getComponent().getPackageName());
		// Once Robolectric requires started intents to resolve and only another browser answers
		// the URL, openUrl is expected to start a view intent with no component.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo otherBrowser = new ResolveInfo();
		otherBrowser.activityInfo = new ActivityInfo();
		otherBrowser.activityInfo.packageName = "org.web";
		otherBrowser.activityInfo.name = "org.web.Browse";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/")), otherBrowser);
		activity.openUrl("http://example.com/");
		assertNull(shadowOf(activity).getNextStartedActivity().getComponent());

		activity.setOrientationLandscape();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		activity.setOrientationPortrait();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		activity.setNotSleep();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		activity.LOGI("info");
		activity.LOGW("warn");
		activity.LOGE("error");
		// The last entry under ENGINE_TAG must be the LOGE call, at error level.
		ShadowLog.LogItem last = ShadowLog.getLogsForTag(XQGEActivity.ENGINE_TAG).get(ShadowLog.getLogsForTag(XQGEActivity.ENGINE_TAG).size() - 1);
		assertEquals(Log.ERROR, last.type);
		assertEquals("error", last.msg);
	}

	@Test
	public void requestsOverHttp() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// POST echoes got plus the body, and GET returns two lines; /missing answers 404 for
			// either method.
			byte[] body = exchange.getRequestMethod().equals("POST")
					? ("got\n" + new String(exchange.getRequestBody().readAllBytes())).getBytes() : "line1\nline2\n".getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
		});
		server.createContext("/slow", exchange -> {
			// /slow waits 2000 ms before any header, longer than the 500 ms timeout used with it.
			try { Thread.sleep(2000); } catch (InterruptedException e) { }
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try
		{
			// Lines come back joined with no separator: line1\nline2\n becomes line1line2, and
			// got\nscore=7 becomes gotscore=7.
			assertEquals("line1line2", activity.httpRequestByGET(base + "/scores", 2000));
			assertEquals("gotscore=7", activity.httpRequestByPOST(base + "/scores", 2000, "score=7"));
			assertNull(activity.httpRequestByGET(base + "/missing", 2000));
			// A 404 leaves its status code and reason phrase as the last error, while a timeout
			// gives -1.
			assertEquals("404", activity.getLastErrorCode());
			assertEquals("Not Found", activity.getLastErrorMessage());
			assertNull(activity.httpRequestByPOST(base + "/missing", 2000, ""));
			assertEquals("404", activity.getLastErrorCode());
			assertNull(activity.httpRequestByPOST(base + "/slow", 500, "x"));
			assertEquals("-1", activity.getLastErrorCode());
		}
		finally
		{
			server.stop(0);
		}

		int closedPort;
		// Binding and then closing a ServerSocket yields a port nothing listens on, so the
		// connection fails and the last error code is -1.
		try (ServerSocket socket = new ServerSocket(0)) { closedPort = socket.getLocalPort(); }
		assertNull(activity.httpRequestByGET("http://127.0.0.1:" + closedPort + "/", 2000));
		assertEquals("-1", activity.getLastErrorCode());
		assertNull(activity.httpRequestByPOST("http://127.0.0.1:" + closedPort + "/", 2000, "x"));
		assertEquals("-1", activity.getLastErrorCode());
	}

	@Test
	public void hiddenEditHandsTypedTextToTheEngine() throws InterruptedException
	{
		assertFalse(activity.isShowTopWindow());
		assertEquals("", activity.getEditText());
		assertFalse(activity.hideKeyInput());

		activity.setEditText("HeLLo");
		assertTrue(activity.isShowEdit());
		assertTrue(activity.isShowTopWindow());
		// The engine gets the text lowercased, while getEditText keeps the original case.
		assertEquals("hello", ShadowGameActivity.inputs.get(ShadowGameActivity.inputs.size() - 1));
		assertEquals("HeLLo", activity.getEditText());
		String[] read = new String[1];
		Thread engine = new Thread(() -> { activity.setEditText("Again"); read[0] = activity.getEditText(); });
		engine.start();
		// Idling the main looper while the thread lives lets any work it posts to the main thread
		// run. Joining in 10 ms steps keeps the loop going until the thread ends.
		while (engine.isAlive())
		{
			shadowOf(getMainLooper()).idle();
			engine.join(10);
		}
		assertEquals("Again", read[0]);
		assertSame(activity, XQGEEditText.getInstance(activity).getContext());
		// A second activity gets an instance bound to itself, not to the first activity.
		XQGEActivity recreated = Robolectric.buildActivity(GameActivity.class).setup().get();
		assertSame(recreated, XQGEEditText.getInstance(recreated).getContext());

		// Types 1 and 7 are expected to give a text field, and 2 and 3 a number field.
		int[] types = { 1, 2, 3, 7 };
		int[] classes = { InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_TEXT };
		for (int i = 0; i < types.length; i++)
		{
			activity.showKeyInput(types[i]);
			assertEquals(classes[i], activity.m_myEditView.getInputType());
		}
		ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		assertTrue(keyboard.isSoftInputVisible());

		ShadowGameActivity.inputs.clear();
		// Back sends \n\r and Enter sends \n\n to the engine, in that order in inputs.
		activity.m_myEditView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.m_myEditView.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("\n\r", ShadowGameActivity.inputs.get(0));
		assertEquals("\n\n", ShadowGameActivity.inputs.get(1));

		// hideKeyInput returns true when it hid the edit and keyboard, and false when nothing was
		// showing, as at the start of this test.
		assertTrue(activity.hideKeyInput());
		assertFalse(keyboard.isSoftInputVisible());
		assertFalse(activity.isShowEdit());
		assertFalse(activity.hideKeyInput());
		activity.setShowTopWindow(true);
		assertTrue(activity.isShowTopWindow());
	}

	@Test
	public void webViewPopupIsPlacedReusedAndHidden()
	{
		// A stretch of 1.5 by 2 scales the window 100,10,200,100 to x 150, y 20, width 300 and
		// height 200.
		activity.setDisplayStretch(1.5f, 2f);
		activity.setShowWebViewWindow(100, 10, 200, 100);
		// showWebView returns false when it had to create the view and true when it reused a
		// showing one.
		assertFalse(activity.showWebView("http://example.com/a"));
		WebView web = activity.m_webView;
		assertEquals(300, web.getLayoutParams().width);
		assertEquals(200, web.getLayoutParams().height);
		assertEquals(150, activity.m_nWebX);
		assertEquals(20, activity.m_nWebY);
		assertTrue(activity.m_popWindow.isShowing());
		assertEquals("http://example.com/a", shadowOf(web).getLastLoadedUrl());

		assertTrue(activity.showWebView("http://example.com/b"));
		assertSame(web, activity.m_webView);
		assertEquals("http://example.com/b", shadowOf(web).getLastLoadedUrl());
		// A tel: link is overridden and loads nothing, while an http link loads in the same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:5550100"));
		assertEquals("http://example.com/b", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/c");
		assertEquals("http://example.com/c", shadowOf(web).getLastLoadedUrl());

		// Hiding drops the view, so the next show builds a new one and returns false again.
		assertTrue(activity.hideWebView());
		assertNull(activity.m_webView);
		assertFalse(activity.m_popWindow.isShowing());
		assertFalse(activity.showWebView("http://example.com/d"));
		assertNotSame(web, activity.m_webView);
	}

	@Test
	public void playsPausesResumesAndStopsMusic() throws IOException
	{
		String track = activity.getDataFilePath("bgm.ogg");
		// Registering media info for the path lets prepare succeed in ShadowMediaPlayer: a 60000
		// ms track with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track), new ShadowMediaPlayer.MediaInfo(60000, 0));
		activity.playMusic(track, 1);
		MediaPlayer player = activity.m_myMusic.mBackgroundMediaPlayer;
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		// Volume 50 becomes 0.5 on the player, so the music volume is out of 100.
		activity.setMusicVolume(50);
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
		activity.pauseMusic();
		assertFalse(player.isPlaying());
		// An activity pause and resume is expected to restart music that pauseMusic had paused.
		controller.pause().resume();
		assertTrue(player.isPlaying());

		activity.playMusic(track, 0);
		MediaPlayer once = activity.m_myMusic.mBackgroundMediaPlayer;
		// Starting a new track releases the old player, leaving it in END, and the new player
		// keeps the stored volume of 0.5.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(once.isLooping());
		assertEquals(0.5f, shadowOf(once).getRightVolume(), 0.001f);
		activity.stopMusic();
		assertNull(activity.m_myMusic.mBackgroundMediaPlayer);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(once).getState());

		String broken = activity.getDataFilePath("broken.ogg");
		// Making setDataSource throw for this path shows that a failed load leaves the player
		// field null.
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
		activity.playMusic(broken, 1);
		assertNull(activity.m_myMusic.mBackgroundMediaPlayer);
	}
}
