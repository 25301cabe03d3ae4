/*
 * Feeds digit key-down events to KeyEventCheckUtil.checkKeyEvent on a Robolectric activity and
 * reads which activity it started. 2580 and 2581 each open a fixed component, a wrong digit
 * restarts matching, and events with a repeat count are ignored.
 */
package com.renmetor.lib.alibs.letv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyEventCheckUtilTest {

    /**
     * Each code becomes a new key-down with repeat count 0, the kind that counts toward a
     * sequence.
     */
    private static void press(Activity activity, int... codes) {
        for (int code : codes) {
            KeyEventCheckUtil.checkKeyEvent(activity, code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    @Test
    public void sequenceOpensItsComponent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        press(activity, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.letv.factorytest/com.letv.factorytest.SocketTestMainActivity",
                started.getComponent().flattenToString());
    }

    /** A wrong key starts over, a 2 starts a new try at once, and a held key does not count. */
    @Test
    public void wrongKeyRestartsAndRepeatsAreIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 2, 5, 3 breaks the sequence, so the 8 and 1 that follow complete nothing.
        press(activity, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_8,
                KeyEvent.KEYCODE_1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The second 2 starts over, leaving 2, 5 matched. The held 7 must not break that, so the
        // 8, 1 that follow complete 2581.
        press(activity, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_5);
        // Repeat count 1 marks an auto-repeat of a held key.
        KeyEvent held = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7, 1);
        KeyEventCheckUtil.checkKeyEvent(activity, KeyEvent.KEYCODE_7, held);
        press(activity, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1);
        assertEquals("media.tvservice/media.tvservice.MpqActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().flattenToString());
        // Exactly one activity was started by the sequence.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
