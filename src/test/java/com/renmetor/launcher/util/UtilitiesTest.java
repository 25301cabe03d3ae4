package com.renmetor.launcher.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    /** Called before any other icon helper, the Bitmap overload still crops to the icon texture. */
    @Test
    public void aBitmapIconIsCroppedToTheTextureOnFirstUse() {
        Bitmap icon = Utilities.createIconBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888),
                RuntimeEnvironment.getApplication());
        assertEquals(186, icon.getWidth());
        assertEquals(186, icon.getHeight());
    }
}
