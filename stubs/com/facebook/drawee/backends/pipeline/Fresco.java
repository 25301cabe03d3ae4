/*
 * Stand-in for Fresco's entry point, not the vendor's code: the stand-in SimpleDraweeView needs
 * no image pipeline, so there is nothing to set up.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
