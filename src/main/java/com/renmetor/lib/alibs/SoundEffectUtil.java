/*
 * When the class loads, it creates one shared SoundPool on the system stream and loads four UI
 * sound files from the system media folder. Each returned sound id is stored in a public static
 * field, and the fields read 0 until that loading runs.
 */
package com.renmetor.lib.alibs;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundEffectUtil {
    public static int HOME_SWITCH = 0;
    public static int FOCUS_END = 0;
    public static int DOCK = 0;
    public static int MUTE = 0;

    private static SoundPool mSoundPool;

    static {
        // Up to 30 (6 * 5) streams can play at once, and srcQuality 0 is the default.
        mSoundPool = new SoundPool(6 * 5, AudioManager.STREAM_SYSTEM, 0);
        HOME_SWITCH = mSoundPool.load("system/media/audio/ui/home_switch.ogg", 1);
        FOCUS_END = mSoundPool.load("system/media/audio/ui/focus_end.ogg", 1);
        DOCK = mSoundPool.load("system/media/audio/ui/Effect_Tick.ogg", 1);
        MUTE = mSoundPool.load("system/media/audio/ui/mute.ogg", 1);
    }

    public static void playSoundEffect(Context context, int soundId) {
    }
}
