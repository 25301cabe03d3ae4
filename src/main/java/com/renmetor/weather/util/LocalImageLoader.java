/*
 * Decodes drawable resources into BitmapDrawables and caches them by resource ID. loadImageSync
 * checks the cache first and decodes on a miss, storing the new result. The single shared instance
 * comes from getInstance().
 */
package com.renmetor.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;

public class LocalImageLoader {

    private static LocalImageLoader mInstance = null;

    /**
     * LruCache counts entries here (no size override), so at most five IDs are kept. Each value is
     * a SoftReference, which the garbage collector may clear, so a cached entry can still yield
     * null.
     */
    private LruCache<Integer, SoftReference<BitmapDrawable>> mImages = new LruCache<Integer, SoftReference<BitmapDrawable>>(
            5);

    public static LocalImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new LocalImageLoader();
        }
        return mInstance;
    }


    /**
     * The cache key is the ID alone, so a drawable decoded with one doOptions value is returned
     * for later calls with the other value.
     */
    public BitmapDrawable loadImageSync(Context ctx, int id, boolean doOptions) {
        BitmapDrawable result = getBitmapFromCache(id);
        if (result == null) {
            result = loadImageFromRes(ctx, id, doOptions);
            if (result != null) {
                mImages.put(id, new SoftReference<BitmapDrawable>(result));
            }
        }
        return result;
    }

    private BitmapDrawable getBitmapFromCache(int id) {
        SoftReference<BitmapDrawable> softReference = mImages.get(id);
        BitmapDrawable d = null;
        if (softReference != null) {
            if (softReference.get() != null) {
                d = softReference.get();
            }
        }
        return d;
    }


    private BitmapDrawable loadImageFromRes(Context ctx, int id,
            boolean doOptions) {
        Bitmap bm;
        if (doOptions) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // A sample size of 3 asks the decoder for roughly a third of the width and height,
            // saving memory for large backgrounds.
            options.inSampleSize = 3;
            bm = BitmapFactory
                    .decodeResource(ctx.getResources(), id, options);
        } else {
            bm = BitmapFactory.decodeResource(ctx.getResources(), id);
        }
        return new BitmapDrawable(ctx.getResources(), bm);
    }

}
