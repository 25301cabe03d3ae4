/*
 * Watches key presses for two fixed code sequences and opens an activity when either one is
 * completed. checkKeyEvent passes each first press, skipping auto-repeats, to two independent
 * matchers, each keeping a static index of how far its sequence has matched. The two sequences
 * share their first three codes, so both indices advance together until the last key decides which
 * one fires.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.view.KeyEvent;

public class KeyEventCheckUtil {
    private static int[] mFactoryKeyCode = new int[]{9, 12, 15, 7};
    private static int mFactoryIndex = 0;
    private static boolean mFactoryMode = true;
    private static int[] mMpqPlayerKeyCode = new int[]{9, 12, 15, 8};
    private static int mMpqPlayerIndex = 0;

    public static void checkKeyEvent(Context context, int keyCode, KeyEvent event) {
        if (mFactoryMode && event.getRepeatCount() == 0) {
            checkFactoryMode(context, keyCode);
            checkMpqPlayer(context, keyCode);
        }
    }

    private static void checkFactoryMode(Context context, int keyCode) {
        // On a mismatch the index restarts at 1 if the key equals the first code, else at 0. For
        // keys 9,12,9,12,15,7 the index goes 1,2,1,2,3,4, and reaching 4 resets it to 0 and opens
        // the app.
        if (mFactoryKeyCode[mFactoryIndex] == keyCode) {
            mFactoryIndex++;
        } else if (mFactoryKeyCode[0] == keyCode) {
            mFactoryIndex = 1;
        } else {
            mFactoryIndex = 0;
        }
        if (mFactoryIndex == mFactoryKeyCode.length) {
            mFactoryIndex = 0;
            AppUtil.openApp(context, "com.letv.factorytest", "com.letv.factorytest.SocketTestMainActivity");
        }
    }

    private static void checkMpqPlayer(Context context, int keyCode) {
        if (mMpqPlayerKeyCode[mMpqPlayerIndex] == keyCode) {
            mMpqPlayerIndex++;
        } else if (mMpqPlayerKeyCode[0] == keyCode) {
            mMpqPlayerIndex = 1;
        } else {
            mMpqPlayerIndex = 0;
        }
        if (mMpqPlayerIndex == mMpqPlayerKeyCode.length) {
            mMpqPlayerIndex = 0;
            AppUtil.openApp(context, "media.tvservice", "media.tvservice.MpqActivity");
        }
    }
}
