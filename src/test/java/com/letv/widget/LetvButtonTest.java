/*
 * Builds a LetvButton by hand with the three child views whose ids it looks up, runs
 * onFinishInflate, then checks the title and middle text colours at rest, after gaining focus and
 * once disabled.
 */
package com.letv.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LetvButtonTest {

    /** The title is grey, white when focused and dark grey when disabled; never transparent. */
    @Test
    public void theTitleHasAColourInEveryState() {
        Context app = RuntimeEnvironment.getApplication();
        // A null AttributeSet means no XML attributes are applied.
        LetvButton button = new LetvButton(app, null);
        TextView title = new TextView(app);
        // The ids must match what onFinishInflate looks up, and the children must be added before
        // it is called.
        title.setId(R.id.letvButtonTitle);
        TextView mid = new TextView(app);
        mid.setId(R.id.letvButtonMid);
        ImageView image = new ImageView(app);
        image.setId(R.id.letvButtonImage);
        button.addView(title);
        button.addView(mid);
        button.addView(image);
        button.onFinishInflate();
        assertEquals(0xffc8c8c8, title.getCurrentTextColor());
        assertEquals(0xffc8c8c8, mid.getCurrentTextColor());
        button.onFocusChanged(true, View.FOCUS_DOWN, null);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // The button is still focused here, so the dark grey shows that the disabled colour
        // overrides the focused one.
        button.setEnable(false);
        assertEquals(0xff777777, title.getCurrentTextColor());
    }
}
