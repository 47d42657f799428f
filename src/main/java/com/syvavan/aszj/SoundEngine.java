/*
 * Wraps one MediaPlayer for background music and one SoundPool for short effects, both found as
 * raw resources by file name. initialize must run first: it releases both players, clears the
 * tables and creates the pool with a load listener. Effects are loaded on first play and cached by
 * name; since pool loads finish asynchronously, that first play is queued and started by the
 * listener once loading succeeds.
 */
package com.syvavan.aszj;

import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.jalrofen.sking.util.Utils;

import java.util.Enumeration;
import java.util.Hashtable;

import ixvobex.MyCanvas;

public class SoundEngine {
	public static final int				SOUND_STREAM_MAX	= 10;
	private static String				soundsDir			= "sounds/";
	public String						mMusicToResume;
	SoundPool							mSoundPool			= null;
	/**
	 * File name to SoundPool sample id, filled by loadSoundEffect.
	 */
	Hashtable							soundEffectTable	= new Hashtable();
	// Sample id -> stream id of its latest play.
	Hashtable							streamIdTable		= new Hashtable();
	// Sample id -> {volume, loop, speed} of a play waiting for its load to finish.
	Hashtable							pendingPlays		= new Hashtable();
	MediaPlayer							mMusicPlayer		= null;

	public void closeMusic() {
		if (mMusicPlayer != null) {
			mMusicPlayer.stop();
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
	}

	public void pauseMusic() {
		if (mMusicPlayer != null) {
			mMusicPlayer.pause();
		}
	}

	public void stopMusic() {
		if (mMusicPlayer != null) {
			mMusicPlayer.stop();
		}
	}

	/**
	 * Restarts only a player that sits partway through its track, as after pauseMusic; at position
	 * 0 or at the end it stays silent.
	 */
	public void resumeMusic() {
		if (mMusicPlayer != null //
				&& mMusicPlayer.getCurrentPosition() != 0 //
				&& mMusicPlayer.getCurrentPosition() != mMusicPlayer.getDuration()) {
			mMusicPlayer.start();
		}
	}

	/**
	 * Releases any previous player before creating the new one, then applies the settings volume
	 * to both channels and remembers the name for resumption.
	 */
	public void playMusic(String fileName, boolean repeat) {
		stopMusic();
		closeMusic();
		mMusicPlayer = MediaPlayer.create(Global.gGameView.getContext(), getResourceId(fileName, "raw"));
		mMusicPlayer.setLooping(repeat);
		mMusicPlayer.start();
		float volume = (float) MyCanvas.sGameSetting.getSoundVolume();
		mMusicPlayer.setVolume(volume, volume);
		mMusicToResume = fileName;
	}

	/**
	 * Returns the pool's sample id, or 0 when no raw resource matches or loading throws, including
	 * when initialize has not yet created the pool.
	 */
	public int loadSoundEffect(String soundFile) {
		try {
			Utils.println("info:load sound file:" + soundFile);
			int soundId = 0;
			if (getResourceId(soundFile, "raw") != 0) {
				soundId = mSoundPool.load(Global.gGameActivity, getResourceId(soundFile, "raw"), 1);
				soundEffectTable.put(soundFile, new Integer(soundId));
				Utils.println("ok.");
			} else {
				Utils.println("failed.");
			}
			return soundId;
		} catch (Exception e) {
			Utils.println("exception.");
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Unknown names give -1, unlike the 0 that a failed load returns.
	 */
	public int getSoundId(String soundFile) {
		Integer soundId = (Integer) soundEffectTable.get(soundFile);
		return (soundId != null) ? soundId.intValue() : -1;
	}

	/**
	 * A cached sample plays at once, and its new stream id overwrites the previous one, so later
	 * stops reach only the latest stream. An unknown name is loaded and its parameters queued,
	 * with the loop count held as a float and cast back by the listener.
	 */
	public void playSoundEffect(String soundFile, float volume, int loop, float speed) {
		Integer soundId = (Integer) soundEffectTable.get(soundFile);
		if (soundId != null) {
			streamIdTable.put(soundId, new Integer(mSoundPool.play(soundId, volume, volume, 1, loop, speed)));
		} else {
			Global.gGameActivity.getAssets();
			try {
				soundId = loadSoundEffect(soundFile);
				if (soundId != 0) {
					// Played by the load listener once the sample is ready.
					pendingPlays.put(soundId, new float[] { volume, loop, speed });
				}
			} catch (Exception ex) {
				System.out.println("ERROR:load sound effect failed:" + soundFile);
				ex.printStackTrace();
			}
		}
	}

	public void playSoundEffect(String soundName, int loop) {
		float volume = (float) MyCanvas.sGameSetting.getSoundVolume();
		playSoundEffect(soundName, volume, loop, 1.0f);
	}

	/**
	 * Stops the last recorded stream of each sample but keeps both tables.
	 */
	public void stopSounds() {
		if (mSoundPool != null) {
			Enumeration e = streamIdTable.keys();
			while (e.hasMoreElements()) {
				Integer key = (Integer) e.nextElement();
				Integer streamId = (Integer) streamIdTable.get(key);
				mSoundPool.stop(streamId.intValue());
			}
		}
	}

	/**
	 * Strips a leading slash and everything from the first dot, so "/hit.ogg" is looked up as hit
	 * in the given resource type; 0 means no match.
	 */
	private int getResourceId(String animationName, String resDir) {
		if (animationName.startsWith("/")) {
			animationName = animationName.substring(1);
		}

		int dotPos = animationName.indexOf('.');
		String name = dotPos != -1 ? animationName.substring(0, dotPos) : animationName;

		Resources r = Global.gGameView.getResources();
		String appPkg = Global.gGameActivity.getPackageName();

		int resId = r.getIdentifier(name, resDir, appPkg);
		return resId;
	}

	/**
	 * The pool is released before the null check, so every call builds a fresh pool and listener;
	 * the listener plays a queued request only when status is 0, SoundPool's success value.
	 */
	public void initialize(String dir) {
		soundsDir = dir;
		closeSounds();
		closeMusic();
		soundEffectTable.clear();
		streamIdTable.clear();
		pendingPlays.clear();
		if (mSoundPool == null) {
			mSoundPool = new SoundPool(SOUND_STREAM_MAX, AudioManager.STREAM_MUSIC, 0);
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					float[] p = (float[]) pendingPlays.remove(new Integer(sampleId));
					if (p != null && status == 0) {
						streamIdTable.put(new Integer(sampleId), new Integer(pool.play(sampleId, p[0], p[0], 1, (int) p[1], p[2])));
					}
				}
			});
		}
	}

	public void closeSounds() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	public void stopSound(String soundFile) {
		Integer soundId = (Integer) soundEffectTable.get(soundFile);
		if (soundId != null && streamIdTable.get(soundId) != null) {
			mSoundPool.stop(((Integer) streamIdTable.get(soundId)).intValue());
		}
	}
}
