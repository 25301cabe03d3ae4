/*
 * Watches key presses for two four-digit sequences and starts a matching activity when either is
 * typed in full. Each sequence has its own static position counter, so progress carries over
 * between calls and every key is checked against both sequences.
 */
package com.renmetor.lib.alibs.letv;

import android.content.Context;
import android.view.KeyEvent;

import com.renmetor.launcher.util.UmengUtil;

public class KeyEventCheckUtil {

    private static int[] mFactoryKeyCode = { KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0 };
    private static int[] mMpqPlayerKeyCode = { KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1 };
    private static int mFactoryIndex = 0;
    private static int mMpqPlayerIndex = 0;

    public static void checkKeyEvent(Context context, int keycode, KeyEvent event) {
        // Only first presses count, so holding a key down neither advances nor resets a sequence.
        if (event.getRepeatCount() == 0) {
            checkFactoryMode(context, keycode);
            checkMpqPlayer(context, keycode);
        }
    }

    private static void checkFactoryMode(Context context, int keycode) {
        if (mFactoryKeyCode[mFactoryIndex] == keycode) {
            mFactoryIndex++;
        } else if (mFactoryKeyCode[0] == keycode) {
            // A wrong key that equals the first digit restarts at position 1, so 2,5,2,5,8,0 still
            // completes the 2,5,8,0 sequence.
            mFactoryIndex = 1;
        } else {
            mFactoryIndex = 0;
        }
        if (mFactoryIndex == mFactoryKeyCode.length) {
            // Resetting before the launch means the next press starts a fresh sequence and the
            // index never reads past the array.
            mFactoryIndex = 0;
            UmengUtil.startActivity(context, "com.letv.factorytest", "com.letv.factorytest.SocketTestMainActivity");
        }
    }

    private static void checkMpqPlayer(Context context, int keycode) {
        if (mMpqPlayerKeyCode[mMpqPlayerIndex] == keycode) {
            mMpqPlayerIndex++;
        } else if (mMpqPlayerKeyCode[0] == keycode) {
            mMpqPlayerIndex = 1;
        } else {
            mMpqPlayerIndex = 0;
        }
        if (mMpqPlayerIndex == mMpqPlayerKeyCode.length) {
            mMpqPlayerIndex = 0;
            UmengUtil.startActivity(context, "media.tvservice", "media.tvservice.MpqActivity");
        }
    }
}
