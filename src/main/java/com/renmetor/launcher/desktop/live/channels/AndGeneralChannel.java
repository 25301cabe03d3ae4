/*
 * Extends GeneralChannel so that it can download its discount icon and subtitle picture as bitmaps
 * through a Volley queue. setVolley must run first, because both update methods add their request
 * to that queue. Each method sends a request only when its URL is non-empty and its bitmap is
 * still null. On success it stores the bitmap and runs the optional callback.
 */
package com.renmetor.launcher.desktop.live.channels;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.altetro.alibs.debug.Logx;
import com.altetro.jlibs.utils.TextUtils;
import com.altetro.live.data.GeneralChannel;

public class AndGeneralChannel extends GeneralChannel {
    private static final String TAG = AndGeneralChannel.class.getSimpleName();
    public Bitmap discountIcon;

    public Bitmap subtitlePic;

    @Override
    public String toString() {
        return String.format("[%s]%s", "And普通频道", super.toString());
    }

    /**
     * Null until setVolley is called.
     */
    private RequestQueue requestQueue;

    public AndGeneralChannel(String ename, String name) {
        super(ename, name);
    }

    public void setVolley(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * 下载副标题图片，完成后执行 callback
     */
    public void updateSubtitlePic(final Runnable callback) {
        Logx.d("HQGW", "updateSubtitlePic(" + callback + ")");
        // Nothing is sent when there is no URL or the picture is already held. A call made while
        // an earlier request is still pending sends a second request.
        if (!TextUtils.isEmpty(subtitlePicUrl) && subtitlePic == null) {
            // A maximum width and height of 0 tell Volley to decode the image at full size.
            final ImageRequest imageRequest = new ImageRequest(subtitlePicUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    Logx.d("HQGW", "onResponse(" + response + ")");
                    AndGeneralChannel.this.subtitlePic = response;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logx.e(TAG, error.toString());
                }
            });
            requestQueue.add(imageRequest);
        }
    }


    /**
     * 下载折扣图标，完成后执行 callback
     */
    public void updateDiscountIcon(final Runnable callback) {
        Logx.d(TAG, "updateDiscountIcon(" + callback + ")");
        Logx.d("HQGW", "updateDiscountIcon(" + callback + ")");
        // Uses the same guard and flow as updateSubtitlePic, but for discountIconUrl and
        // discountIcon.
        if (!TextUtils.isEmpty(discountIconUrl) && discountIcon == null) {
            final ImageRequest imageRequest = new ImageRequest(discountIconUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    Logx.d("HQGW", "onResponse(" + response + ")");
                    AndGeneralChannel.this.discountIcon = response;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logx.e(TAG, error.toString());
                }
            });
            requestQueue.add(imageRequest);
        }
    }
}
