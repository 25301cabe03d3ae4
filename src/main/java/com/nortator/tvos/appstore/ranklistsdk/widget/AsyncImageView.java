/*
 * An ImageView that loads remote images into itself through one process-wide Universal Image
 * Loader instance, plus static helpers that crop a bitmap to rounded corners or a centred circle.
 * Each setUrl overload gets the shared loader from getInstance, which configures it on first use.
 * It then builds fresh DisplayImageOptions from the view's current fade-in flag and displayer, and
 * calls displayImage with this view as the target, a placeholder and failure image, and an
 * optional listener. Because options are rebuilt on every call, setFadeIn and setBitmapDisplayer
 * only affect loads started after them. setImageDrawable can also drop the view's background
 * whenever an image is set.
 */
package com.nortator.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 统一图片加载类
 */
public class AsyncImageView extends ImageView {

    /**
     * Shared by every AsyncImageView. It is filled on the first getInstance call, and the
     * configuration applied then, using that caller's application context, stays in force for
     * later views.
     */
    private static ImageLoader imageLoader = null;
    /**
     * Every getOptions overload hands this displayer to the loader (a SimpleBitmapDisplayer is
     * replaced by a fade-in displayer when fade-in is on), so setBitmapDisplayer must be
     * called before setUrl to take effect on that load.
     */
    private BitmapDisplayer bitmapDisplayer = new SimpleBitmapDisplayer();

    private int mRadius; //圆角
    private int mScaleWidth; //裁切宽
    private int mScaleHeight; //裁切高

    private boolean clearBackground;
    private boolean isForceToPng = false;

    private boolean isProcessor;
    /**
     * Defaults to true, so loads fade in unless setFadeIn(false) is called before setUrl.
     */
    private boolean isFadeIn = true;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context,
                          AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * 裁切圆角 radius 圆角弧度
     */
    public static Bitmap roundCorners(Bitmap bitmap,
                                      float radius) {
        // The input bitmap is recycled before returning, so callers must switch to the returned
        // ARGB_8888 copy and not touch the original afterwards.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        final Bitmap output = Bitmap.createBitmap(width, height,
                Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius,
                radius, paint);
        // The white rounded rectangle already on the canvas acts as a mask. SRC_IN keeps the
        // source bitmap's pixels only where that mask is opaque, so the corners outside the arcs
        // stay transparent.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * 裁切圆形
     */
    public static Bitmap circle(Bitmap bitmap) {
        // The output is a square whose side is the shorter dimension, and the longer dimension is
        // centred. The input bitmap is recycled, as in roundCorners.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        int size;
        if (width > height) {
            // Integer division happens before the float conversion, so an odd side of 101 gives a
            // radius of 50.0, not 50.5.
            roundPx = height / 2;
            size = height;
        } else {
            roundPx = width / 2;
            size = width;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        final Bitmap output = Bitmap.createBitmap(size, size,
                Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        canvas.drawCircle(size / 2, size / 2, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        // 居中裁切较长的一边
        if (width > height) {
            // Example: a 200x100 bitmap gives size 100 and is drawn at x = (100 - 200) / 2 = -50.
            // Its columns 50 to 149 therefore land inside the circle.
            canvas.drawBitmap(bitmap, (size - width) / 2, 0,
                    paint);
        } else {
            canvas.drawBitmap(bitmap, 0, (size - height) / 2,
                    paint);
        }
        bitmap.recycle();
        return output;
    }

    public static ImageLoader getInstance(Context context) {
        // The loader is configured only on the first call; later calls return the cached instance
        // without re-reading any context.
        if (imageLoader == null) {
            AsyncImageView.initImageLoader(context
                    .getApplicationContext());
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }

    /**初始化imageLoader*/
    public static void initImageLoader(Context context) {

        // LIFO processing starts the most recently requested image first. Memory and disk copies
        // are limited to 1280x720, only one size per URI is kept in memory, and disk cache files
        // are named by an MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY)
                .denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
                .memoryCacheExtraOptions(1280, 720)
                .diskCacheExtraOptions(1280, 720, null).build();

        ImageLoader.getInstance().init(config);
    }

    /** bitmapDisplayer, or a 300 ms fade-in in place of a SimpleBitmapDisplayer when fade-in is on. */
    private BitmapDisplayer displayer(boolean isFadeIn) {
        // Only the default SimpleBitmapDisplayer is swapped. A custom displayer set through
        // setBitmapDisplayer is used as is, whatever isFadeIn says. The replacement fades images
        // coming from network or disk but not from the memory cache.
        if (isFadeIn && bitmapDisplayer instanceof SimpleBitmapDisplayer) {
            return new FadeInBitmapDisplayer(300, true, true,
                    false);
        }
        return bitmapDisplayer;
    }

    /**
     * RGB_565 decodes at 2 bytes per pixel with no alpha, so a 1280x720 image takes about 1.8 MB
     * instead of 3.7 MB. defaultId serves as both the loading and the failure image.
     * resetViewBeforeLoading clears the view first, so an earlier image is not shown while the new
     * one loads.
     */
    public DisplayImageOptions getOptions(boolean isFadeIn,
                                          int defaultId) {

        // -----------图片加载功能器 start-------

        BitmapFactory.Options factory = new BitmapFactory.Options();
        // 图片加载质量
        factory.inPreferredConfig = Bitmap.Config.RGB_565;
        factory.inPurgeable = true;
        factory.inInputShareable = true;
        // ---------图片加载参数 start-------------
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).decodingOptions(factory)
                .displayer(displayer(isFadeIn)).showImageOnLoading(defaultId)
                .showImageOnFail(defaultId).build();

    }

    /**
     * Same decoding and caching as the two-argument overload, except that a failed load shows
     * errId instead of defaultId.
     */
    public DisplayImageOptions getOptions(boolean isFadeIn,
                                          int defaultId,
                                          int errId) {

        // -----------图片加载功能器 start-------

        BitmapFactory.Options factory = new BitmapFactory.Options();
        // 图片加载质量
        factory.inPreferredConfig = Bitmap.Config.RGB_565;
        factory.inPurgeable = true;
        factory.inInputShareable = true;
        // ---------图片加载参数 start-------------
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .decodingOptions(factory).resetViewBeforeLoading(true)
                .displayer(displayer(isFadeIn)).showImageOnLoading(defaultId)
                .showImageOnFail(errId).build();
    }

    /**获取图片显示选项*/
    public DisplayImageOptions getOptions(boolean isFadeIn,
                                          Drawable defaultDrawable) {

        // -----------图片加载功能器 start-------

        BitmapFactory.Options factory = new BitmapFactory.Options();
        // 图片加载质量
        factory.inPreferredConfig = Bitmap.Config.RGB_565;
        // Same settings as the resource-id overloads, with the given Drawable used as both the
        // loading and the failure image.
        factory.inPurgeable = true;
        factory.inInputShareable = true;
        // ---------图片加载参数 start-------------
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).decodingOptions(factory)
                .displayer(displayer(isFadeIn)).showImageOnLoading(defaultDrawable)
                .showImageOnFail(defaultDrawable).build();

    }

    public boolean isFadeIn() {
        return isFadeIn;
    }

    public boolean isForceToPng() {
        return isForceToPng;
    }

    /**图片处理*/
    public void setBitmapDisplayer(BitmapDisplayer bitmapDisplayer) {
        this.bitmapDisplayer = bitmapDisplayer;
    }

    /**清除背景图*/
    public void setClearBackground(boolean clearBackground) {
        this.clearBackground = clearBackground;
    }

    /**设置是否加载渐显*/
    public void setFadeIn(boolean isFadeIn) {
        this.isFadeIn = isFadeIn;
    }

    /**设置强制加载png格式图*/
    public void setForceToPng(boolean isForceToPng) {
        this.isForceToPng = isForceToPng;
    }

    /**
     * With clearBackground set, every image routed through this method also removes the
     * background, for example a placeholder set with setBackgroundResource.
     */
    @Override
    public void setImageDrawable(final Drawable drawable) {
        if (clearBackground) {
            setBackgroundDrawable(null);
        }
        super.setImageDrawable(drawable);
    }

    /**设置图片地址*/
    public void setUrl(String url) {
        // The two nulls select the Drawable and listener overload, so the load runs with no
        // placeholder image and no listener.
        setUrl(url, null, null);
    }

    /**设置图片地址和默认图*/
    public void setUrl(String url,
                       int defaultId) {
        // isFadeIn and bitmapDisplayer are read here, at the moment of the call.
        ImageLoader imageLoader = getInstance(getContext());
        imageLoader.displayImage(url, AsyncImageView.this,
                getOptions(isFadeIn, defaultId));
    }

    /**设置图片地址和默认图和错误图
     * @param defaultId 默认图
     * @param errId     错误图*/
    public void setUrl(String url,
                       int defaultId,
                       int errId) {
        ImageLoader imageLoader = getInstance(getContext());
        imageLoader.displayImage(url, AsyncImageView.this,
                getOptions(isFadeIn, defaultId, errId));
    }

    /**设置图片地址和默认图和错误图
     * @param defaultId 默认图
     * @param errId     错误图*/
    public void setUrl(String url,
                       int defaultId,
                       int errId,
                       ImageLoadingListener litsener) {
        ImageLoader imageLoader = getInstance(getContext());
        // The listener receives the loader's start, completion, failure and cancellation callbacks
        // for this load.
        imageLoader.displayImage(url, AsyncImageView.this,
                getOptions(isFadeIn, defaultId, errId), litsener);
    }

    /**设置图片地址和默认图 及 图片加载的过程监听器*/
    public void setUrl(String url,
                       int defaultId,
                       ImageLoadingListener litsener) {
        ImageLoader imageLoader = getInstance(getContext());
        imageLoader.displayImage(url, AsyncImageView.this,
                getOptions(isFadeIn, defaultId), litsener);
    }

    /**设置图片地址和默认图*/
    public void setUrl(String url,
                       Drawable defaultDrawable) {
        setUrl(url, defaultDrawable, null);
    }

    /**设置图片地址和默认图 及 图片加载的过程监听器*/
    public void setUrl(String url,
                       Drawable defaultDrawable,
                       ImageLoadingListener litsener) {
        ImageLoader imageLoader = getInstance(getContext());
        imageLoader.displayImage(url, AsyncImageView.this,
                getOptions(isFadeIn, defaultDrawable), litsener);
    }

    public void setUrl(String url,
                       Drawable defaultDrawable,
                       ImageLoadingListener litsener,
                       int loadingBackground,
                       int errorBackground) {

    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("[");
        sb.append("mRadius=").append(mRadius);
        sb.append(", mScaleX=").append(mScaleWidth);
        sb.append(", mScaleY=").append(mScaleHeight);
        sb.append(']');
        return sb.toString();
    }
}
