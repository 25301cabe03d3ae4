/*
 * Loads four UI sound files from the system media directory into one shared SoundPool when the
 * class initializes. It keeps the sound IDs that load returns in the public static fields for
 * callers to pass on.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffectUtil {
    /**
     * Each of these IDs stays 0 until the static block below assigns the value returned by load.
     */
    public static int HOME_SWITCH = 0;
    public static int FOCUS_END = 0;
    public static int DOCK = 0;
    public static int MUTE = 0;
    /**
     * Allows up to 30 simultaneous streams on the system stream, with quality 0.
     */
    private static SoundPool mSoundPool = new SoundPool(30, AudioManager.STREAM_SYSTEM, 0);

	static {
		HOME_SWITCH = mSoundPool.load("system/media/audio/ui/home_switch.ogg", 1);
		FOCUS_END = mSoundPool.load("system/media/audio/ui/focus_end.ogg", 1);
		DOCK = mSoundPool.load("system/media/audio/ui/Effect_Tick.ogg", 1);
		MUTE = mSoundPool.load("system/media/audio/ui/mute.ogg", 1);
	}

    public static void playSoundEffect(Context mContext,int soundID) {
    }
}
