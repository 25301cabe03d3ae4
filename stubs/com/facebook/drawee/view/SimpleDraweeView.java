/*
 * Stand-in for Fresco's SimpleDraweeView, not the vendor's code. The served Fresco needs its
 * native image pipeline, which does not load on the JVM host; this view shows the image itself.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that also shows Fresco's "res://package/id" resource URIs. */
public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && "res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else {
            super.setImageURI(uri);
        }
    }
}
