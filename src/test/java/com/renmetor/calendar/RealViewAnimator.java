package com.renmetor.calendar;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow hides the only child after addView(child, 0), which
 * Android does not (its setDisplayedChild wraps round); this shadow leaves ViewAnimator's real code
 * in place, so the month grid shows as on a device.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
