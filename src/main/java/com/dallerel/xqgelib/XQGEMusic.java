/*
 * Keeps at most one background MediaPlayer at a time. Each play call first stops and releases the
 * previous player, then builds, prepares and starts a new one, and only a player that started is
 * stored. Resume restarts a player only if this class paused it, and the volume carries over from
 * one track to the next.
 */
package com.dallerel.xqgelib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Plays the game's background track with one MediaPlayer. A name that is an absolute path is
 * opened as a file, any other name as an asset of the app.
 */
public class XQGEMusic
{
	private Context mContext;
	MediaPlayer mBackgroundMediaPlayer = null;
	private boolean mIsPaused = false;
	private float mVolume = 1.0f;

	public XQGEMusic(Context context)
	{
		mContext = context;
	}

	public void playBackgroundMusic(String filename, boolean loop)
	{
		// Stopping first means a failed load leaves no player at all rather than the old track.
		stopBackgroundMusic();
		MediaPlayer player = new MediaPlayer();
		try {
			if (filename.startsWith("/")) {
				player.setDataSource(filename);
			} else {
				AssetFileDescriptor afd = mContext.getAssets().openFd(filename);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			player.setLooping(loop);
			// mVolume holds the last setBackgroundVolume value, so each new track starts at that
			// volume.
			player.setVolume(mVolume, mVolume);
			player.prepare();
			player.start();
			mBackgroundMediaPlayer = player;
		} catch (Exception ex) {
			ex.printStackTrace();
			player.release();
		}
	}

	public void stopBackgroundMusic()
	{
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.stop();
			mBackgroundMediaPlayer.release();
			mBackgroundMediaPlayer = null;
		}
		mIsPaused = false;
	}

	public void pauseBackgroundMusic()
	{
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying()) {
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic()
	{
		// The flag limits this to a player that pauseBackgroundMusic paused; a player that is
		// already playing is left alone.
		if (mBackgroundMediaPlayer != null && mIsPaused) {
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public void setBackgroundVolume(float volume)
	{
		mVolume = volume;
		if (mBackgroundMediaPlayer != null) {
			mBackgroundMediaPlayer.setVolume(volume, volume);
		}
	}
}
