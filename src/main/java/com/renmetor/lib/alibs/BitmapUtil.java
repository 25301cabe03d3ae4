package com.renmetor.lib.alibs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.renmetor.launcher.util.Utilities;

/**
 * Bitmap helpers for icons, backgrounds and posters. Icon and background work is handed on to
 * the launcher's {@link Utilities}.
 */
public class BitmapUtil {

	/** Screen width that pictures from the server are designed for. */
	private static final float DESIGN_WIDTH = 1920f;

	/** Draws the drawable centered on a new icon-sized bitmap. */
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		return Utilities.createIconBitmap(icon, context);
	}

	/** Decodes a large resource (e.g. a wallpaper) at a reduced sample size to save memory. */
	public static BitmapDrawable narrowBitmap(Context con, int res) {
		return Utilities.narrowBitmap(con, res);
	}

	/**
	 * Scales a picture designed for a 1920-wide screen to the current screen. Returns null for
	 * null input.
	 */
	public static Bitmap scaleBitmap(Bitmap src) {
		return scaleBitmap2(src, Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * Scales a picture designed for a 1920-wide screen to the screen described by dm; the same
	 * bitmap is returned when no scaling is needed. Returns null for null input.
	 */
	public static Bitmap scaleBitmap2(Bitmap src, DisplayMetrics dm) {
		if (src == null || dm == null || dm.widthPixels <= 0) {
			return src;
		}
		float scale = dm.widthPixels / DESIGN_WIDTH;
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		if (w == src.getWidth() && h == src.getHeight()) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	/**
	 * Returns a copy of the bitmap with its corners rounded to the given radius in pixels; the
	 * corners outside are transparent. Returns null for null input.
	 */
	public static Bitmap toRoundCorner(Bitmap src, int pixels) {
		if (src == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, rect, rect, paint);
		return out;
	}
}
