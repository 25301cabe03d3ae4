package com.renmetor.lib.alibs;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LetvTimerTest {

    /** When the countdown ends, message 2 reaches the handler the timer was given. */
    @Test
    public void theEndOfTheCountdownSendsMessage2() {
        Handler handler = new Handler(Looper.getMainLooper());
        new LetvTimer(handler).start();
        assertTrue(handler.hasMessages(2));
    }
}
