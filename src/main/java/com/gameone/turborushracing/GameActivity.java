package com.gameone.turborushracing;

import com.dallerel.xqgelib.XQGEActivity;

/**
 * Calling androidInputKeyEvent before the engine registers it throws UnsatisfiedLinkError.
 */
public class GameActivity extends XQGEActivity
{
	// The engine's input entry, registered by the native engine.
	public static native void androidInputKeyEvent(String text);
}
