/*
 * Bitmap and general helpers for the launcher. Icon drawing shares one static Canvas, a scratch
 * Rect and four Paints, guarded by synchronizing on sCanvas. Every icon helper but
 * drawSelectedAllAppsBitmap runs initStatics on first use, which fixes a 186-pixel icon size and
 * configures the paints. createIconBitmap and resampleIconBitmap bring any icon to that size, and
 * the glow and disabled helpers derive variants from it. createReflectedImage draws text and icons
 * onto a card, flips part of it and fades it. The rest formats GMT+8 times, reads package install
 * times, URL-encodes text and starts background tasks.
 */
package com.renmetor.launcher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.util.DisplayMetrics;

import com.renmetor.launcher.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public final class Utilities
{
	private static final String TAG = "Launcher.Utilities";
	/**
	 * -1 means initStatics has not run yet, and every icon helper tests sIconWidth for it.
	 * Afterwards the icon and texture sizes are both 186 pixels.
	 */
	private static int sIconWidth = -1;
	private static int sIconHeight = -1;
	private static int sIconTextureWidth = -1;
	private static int sIconTextureHeight = -1;
	private static final Paint sBlurPaint = new Paint();
	private static final Paint sGlowColorPressedPaint = new Paint();
	private static final Paint sGlowColorFocusedPaint = new Paint();
	private static final Paint sDisabledPaint = new Paint();
	private static final Rect sOldBounds = new Rect();
	/**
	 * The one reusable canvas, which is also the lock for every helper that draws with it or
	 * touches the other shared statics.
	 */
	private static final Canvas sCanvas = new Canvas();

	static
	{
		// The filter clears the dither flag and sets the bitmap-filter flag on each paint used
		// with this canvas, so scaled icons are drawn filtered.
		sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
				Paint.FILTER_BITMAP_FLAG));
	}

	static int[] sColors =
	{ 0xffff0000, 0xff00ff00, 0xff0000ff };
	static int sColorIndex = 0;

	/**
	 * Like the other icon helpers, this method initializes the texture size on first use.
	 */
	public static Bitmap createIconBitmap(Bitmap icon, Context context)
	{
		// Center-crops only when both sides are larger than the texture. For example, a 200x200
		// icon against 186x186 is cut from offset (7,7). An exact size returns the same object.
		// Anything else, including one side larger and one smaller, goes through the Drawable
		// overload and becomes a new 186x186 bitmap.
		if (sIconWidth == -1)
		{
			initStatics(context);
		}
		int textureWidth = sIconTextureWidth;
		int textureHeight = sIconTextureHeight;
		int sourceWidth = icon.getWidth();
		int sourceHeight = icon.getHeight();
		if (sourceWidth > textureWidth && sourceHeight > textureHeight)
		{
			// Icon is bigger than it should be; clip it
			icon = Bitmap
					.createBitmap(icon,
							(sourceWidth - textureWidth) / 2,
							(sourceHeight - textureHeight) / 2,
							textureWidth, textureHeight);
		} else if (sourceWidth == textureWidth && sourceHeight == textureHeight)
		{
			// Icon looks good
		} else
		{

			Resources resources = context.getResources();
			icon = createIconBitmap(new BitmapDrawable(resources, icon),
					context);
		}
		return icon;
	}

	public static Bitmap createIconBitmap(Drawable icon, Context context)
	{
		synchronized (sCanvas)
		{ // we share the statics :-(
			if (sIconWidth == -1)
			{
				initStatics(context);
			}
			int width = sIconWidth;
			int height = sIconHeight;

			if (icon instanceof PaintDrawable)
			{
				PaintDrawable painter = (PaintDrawable) icon;
				painter.setIntrinsicWidth(width);
				painter.setIntrinsicHeight(height);
			} else if (icon instanceof BitmapDrawable)
			{
				// Ensure the bitmap has a density.
				BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap.getDensity() == Bitmap.DENSITY_NONE)
				{
					DisplayMetrics dm = context.getResources()
							.getDisplayMetrics();
					bitmapDrawable.setTargetDensity(dm);
				}
			}
			int sourceWidth = icon.getIntrinsicWidth();
			int sourceHeight = icon.getIntrinsicHeight();
			// Drawables with no intrinsic size (0 or -1) skip scaling and fill the whole icon box.
			if (sourceWidth > 0 && sourceHeight > 0)
			{
				// There are intrinsic sizes.
				if (width < sourceWidth || height < sourceHeight)
				{
					// It's too big, scale it down.
					final float ratio = (float) sourceWidth / sourceHeight;
					if (sourceWidth > sourceHeight)
					{
						height = (int) (width / ratio);
					} else if (sourceHeight > sourceWidth)
					{
						width = (int) (height * ratio);
					}
				}
			}
			int textureWidth = sIconTextureWidth;
			int textureHeight = sIconTextureHeight;

			final Bitmap bitmap = Bitmap.createBitmap(textureWidth,
					textureHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = sCanvas;

			canvas.setBitmap(bitmap);

			final int left = (textureWidth - width) / 2;
			final int top = (textureHeight - height) / 2;
			//所有APP图标默认放大到Launcher指定大小
			sOldBounds.set(icon.getBounds());
			// The bounds are swapped only for this draw and then restored from sOldBounds, so the
			// caller's drawable keeps its own layout.
			icon.setBounds(left, top, left + width, top + height);
			icon.draw(canvas);
			icon.setBounds(sOldBounds);

			canvas.setBitmap(null);

			return bitmap;
		}
	}

	/**
	 * Draws a blurred silhouette of src, centered in dest, with the pressed or focused glow paint.
	 * It throws if initStatics has not run, because it has no context to initialize with and the
	 * blur paint would be unset.
	 */
	static void drawSelectedAllAppsBitmap(Canvas dest, int destWidth,
			int destHeight, boolean pressed, Bitmap src)
	{
		synchronized (sCanvas)
		{ // we share the statics :-(
			if (sIconWidth == -1)
			{
				throw new RuntimeException(
						"Assertion failed: Utilities not initialized");
			}
			dest.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			int[] xy = new int[2];
			// The blurred alpha mask can be larger than src. xy receives its offset relative to
			// src, and the draw adds it back so the glow lines up with src.
			Bitmap mask = src.extractAlpha(sBlurPaint, xy);
			Paint paint = pressed ? sGlowColorPressedPaint
					: sGlowColorFocusedPaint;
			float x = (destWidth - src.getWidth()) / 2;
			float y = (destHeight - src.getHeight()) / 2;
			dest.drawBitmap(mask, x + xy[0], y + xy[1], paint);
			mask.recycle();
		}
	}

	/**
	 * Returns the input itself when it is already icon-sized, otherwise a new bitmap from the
	 * Drawable overload. That overload's synchronized block re-enters the monitor this thread
	 * already holds, which Java allows.
	 */
	static Bitmap resampleIconBitmap(Bitmap bitmap, Context context)
	{
		synchronized (sCanvas)
		{ // we share the statics :-(
			if (sIconWidth == -1)
			{
				initStatics(context);
			}
			if (bitmap.getWidth() != sIconWidth
					|| bitmap.getHeight() != sIconHeight)
			{
				Resources resources = context.getResources();
				return createIconBitmap(new BitmapDrawable(resources, bitmap),
						context);
			} else
			{
				return bitmap;
			}
		}
	}

	/**
	 * Copies the bitmap at its own size through sDisabledPaint. The result is a new bitmap at 20%
	 * saturation and alpha 0x88 (136 of 255); the input is left unchanged.
	 */
	static Bitmap drawDisabledBitmap(Bitmap bitmap, Context context)
	{
		synchronized (sCanvas)
		{ // we share the statics :-(
			if (sIconWidth == -1)
			{
				initStatics(context);
			}
			final Bitmap disabled = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			final Canvas canvas = sCanvas;
			canvas.setBitmap(disabled);

			canvas.drawBitmap(bitmap, 0.0f, 0.0f, sDisabledPaint);
			canvas.setBitmap(null);
			return disabled;
		}
	}

	/**
	 * The sizes are fixed pixels that do not depend on screen density. Density only scales the
	 * blur radius: for example, 5 * 2.0 gives a 10-pixel blur.
	 */
	private static void initStatics(Context context)
	{
		final Resources resources = context.getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		final float density = metrics.density;

		sIconWidth = sIconHeight = 186;
		sIconTextureWidth = sIconTextureHeight = 186;
		sBlurPaint.setMaskFilter(new BlurMaskFilter(5 * density, BlurMaskFilter.Blur.NORMAL));
		sGlowColorPressedPaint.setColor(0xffffc300);

		sGlowColorFocusedPaint.setColor(0xffff8e00);

		final ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0.2f);

		sDisabledPaint.setColorFilter(new ColorMatrixColorFilter(cm));
		sDisabledPaint.setAlpha(0x88);

	}

	/**
	 * Returns the next power of two. Returns the input if it is already power
	 * of 2.
	 */
	static int roundToPow2(int n)
	{
		// Works on n >> 1: it spreads the highest set bit into every lower bit, so n + 1 is the
		// smallest power of two above n >> 1. That value equals orig only when orig is a power of
		// two; otherwise doubling it gives the answer. Example 5: 2 becomes 3, 4 differs from 5,
		// so 8 is returned. Example 4: 2 becomes 3, 4 equals orig, so 4 is returned.
		int orig = n;
		n >>= 1;
		int mask = 0x8000000;

		// Find the first bit that's set.
		while (mask != 0 && (n & mask) == 0)
		{
			mask >>= 1;
		}

		// Set every bit below it.
		while (mask != 0)
		{
			n |= mask;
			mask >>= 1;
		}

		int answer = n + 1;
		return answer != orig ? answer << 1 : answer;
	}

	static int generateRandomId()
	{
		// Uses a default seed that differs between calls. The
		// range is 0 to 2^24 - 1.
		Random r = new Random();
		return r.nextInt(1 << 24);
	}
	
	/** 添加一个异步的Task
	 *
	 */
	public static void runInNewThread(Runnable runnable)
	{
		// A null runnable is ignored. Each call builds a new task because an AsyncTask instance
		// can execute only once.
		if (runnable != null)
		{
			new BackgroundRunnableTask(runnable).execute();
		}
	}

	/**
	 * @return 当前时间字符串（yyyy-MM-dd HH:mm:ss，GMT+8）
	 */
	public static String getCurrentTimeByHHmm()
	{
		// The instant is read from TimeUtils.calendar and shown in GMT+8 whatever the device zone.
		// A new formatter per call means no formatter instance is shared across threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return format.format(TimeUtils.calendar.getTime());
	}

	/**
	 * @return 当前日期字符串（yyyy-MM-dd，GMT+8）
	 */
	public static String getCurrentDateString()
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return format.format(TimeUtils.calendar.getTime());
	}
	
	/** 获取应用的安装时间
	 *
	 */
	public static Date getPackageInstallTimeByReflect(PackageManager pm,
			String packageName)
	{
		// firstInstallTime is looked up by name at run time. A missing field, any reflection
		// failure or an unknown package all yield null instead of an exception.
		Date installDate = null;
		PackageInfo pi = null;
		try
		{
			pi = pm.getPackageInfo(packageName, 0);
			Field field = PackageInfo.class.getField("firstInstallTime");
			long timestamp = field.getLong(pi);
			installDate = new Date(timestamp);
		} catch (PackageManager.NameNotFoundException e)
		{

		} catch (IllegalAccessException e)
		{
			installDate = null;
		} catch (NoSuchFieldException e)
		{
			installDate = null;
		} catch (IllegalArgumentException e)
		{
			installDate = null;
		} catch (SecurityException e)
		{
			installDate = null;
		}
		return installDate;
	}
	
	/**
	 * 获取package安装时间
	 */
	public static long getPackageInstallTime(PackageManager manager,
			String pkgName)
	{
		// Returns epoch milliseconds. Any exception prints its stack trace and returns 0, so 0
		// stands for unknown.
		try
		{
			return manager.getPackageInfo(pkgName, 0).firstInstallTime;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * url编码
	 *
	 * @param url
	 * @return 返回编码后的url
	 */
	public static String encodeUrl(String url)
	{
		// Null input and an unsupported encoding both give an empty string. Form encoding escapes
		// the whole text, separators included: "a b/c" becomes "a+b%2Fc".
		String newUrl = "";
		if (url != null)
		{
			try
			{
				newUrl = URLEncoder.encode(url, "UTF-8");
			} catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return newUrl;
	}
	
	/**
	 * Draws straight onto original, so original must be mutable and is changed in place; sTitle
	 * must be non-null. userId 0 draws a centered title and an optional icon, then keeps the
	 * bottom half flipped. userId 1 draws the icon at the bottom-left, a title that may be
	 * truncated and an optional subtitle, then keeps the bottom reflectionGap rows flipped. Any
	 * other userId returns null. Whatever is kept is then faded with a gradient.
	 */
	public static Bitmap createReflectedImage(Context context, Bitmap original,
			Bitmap iconBitmap, String sTitle, String sSubTitle, int userId)
	{
		if (original == null)
		{
			return null;
		}
		int reflectionGap = 0;

		Bitmap reflectedImageBg = original;

		// This dimension sets how many rows case 1 keeps. It must not exceed the bitmap height, or
		// the createBitmap call there gets a negative y and throws.
		reflectionGap = (int) context.getResources().getDimension(
				R.dimen.user_face_height);

		int userDefaultIconPadding = (int) context.getResources().getDimension(R.dimen.user_default_icon_padding);
		float titlePaintTextSize = context.getResources().getDimension(R.dimen.user_title_text_size);
		Rect bounds = new Rect();
		Paint paint = new Paint();
		int titleColor = context.getResources().getColor(
				R.color.user_default_title_color);
		paint.setColor(titleColor);
		paint.setTextSize(titlePaintTextSize);
		paint.getTextBounds(sTitle, 0, sTitle.length(), bounds);
		paint.setTextAlign(Paint.Align.CENTER);
		
		// 直接在原始bitmap上绘制
		Canvas boundCanvas = new Canvas(reflectedImageBg);

		// 拿到原始bitmap的高度和宽度
		int width = reflectedImageBg.getWidth();
		int height = reflectedImageBg.getHeight();
		int userCreatorAddBitmapW = 0;

		
			switch (userId)
			{
			case 0:
			{
				userCreatorAddBitmapW = (int) context.getResources()
						.getDimension(R.dimen.create_user_bitmap_width);
				int userCreatorAddBitmapH = (int) context.getResources()
						.getDimension(R.dimen.create_user_bitmap_height);

				float userCreatorTextX = userCreatorAddBitmapW / 2;
				float userCreatorTextBottomOffset = context.getResources()
						.getDimension(R.dimen.create_user_text_bottom_offset);
				float userCreatorTextY = userCreatorAddBitmapH
						- bounds.height() / 2 - userCreatorTextBottomOffset;

				// A card of another size recenters x and scales y and the text size by the height
				// ratio. Example: a 300-pixel reference drawn on a 150-pixel card halves both.
				if (userCreatorAddBitmapW != width
						|| userCreatorAddBitmapH != height)
				{
					userCreatorTextX = width / 2;
					userCreatorTextY = userCreatorTextY * height
							/ userCreatorAddBitmapH;
					paint.setTextSize(titlePaintTextSize * height
							/ userCreatorAddBitmapH);
				}
				boundCanvas.drawText(sTitle, userCreatorTextX, userCreatorTextY, paint);
				boundCanvas.save();
				if (iconBitmap != null)
				{
					float userCreatorAddMaskImageW = context.getResources()
							.getDimension(R.dimen.create_add_mask_image_width);
					float userCreatorAddMaskImageH = context.getResources()
							.getDimension(R.dimen.create_add_mask_image_height);
					float maskX = (width - userCreatorAddMaskImageW) / 2;
					
					float maskY = context.getResources().getDimension(R.dimen.create_add_mask_image_top_offset);
					// An icon already at the mask size is drawn as it is. Otherwise it is scaled
					// so its longer side fills the mask box, then centered along the shorter side.
					if (iconBitmap.getWidth() == userCreatorAddMaskImageW
							&& iconBitmap.getHeight() == userCreatorAddMaskImageH)
					{
						boundCanvas.drawBitmap(iconBitmap, maskX, maskY,
								null);
						boundCanvas.save();
					} else
					{
						float scale, dx, dy;
						// Example: a 100x50 icon in an 80x80 box gives s = 0.8, a drawn size of
						// 80x40 and dy = maskY + 20. Square icons take the height branch.
						if (iconBitmap.getWidth() > iconBitmap.getHeight())
						{
							float s = userCreatorAddMaskImageW
									/ (float) iconBitmap
											.getWidth();
							scale = s;
							dx = maskX;
							dy = maskY + (userCreatorAddMaskImageH - iconBitmap.getHeight()
									* s) / 2;
						} else
						{
							float s = userCreatorAddMaskImageH
									/ (float) iconBitmap
											.getHeight();
							scale = s;
							dx = maskX + (userCreatorAddMaskImageW - iconBitmap.getWidth()
									* s) / 2;
							dy = maskY;
						}
						// 缩放此掩码图
						Matrix matrix = new Matrix();
						matrix.setScale(scale, scale);
						matrix.postTranslate(dx, dy);

						boundCanvas.drawBitmap(iconBitmap, matrix,
								null);
					}
				}

				// 对图像进行上下颠倒
				Matrix matrix = new Matrix();
				// With preScale(1, -1), createBitmap returns the bottom half mirrored vertically,
				// so its first row is the card's last row. For a 300-pixel card, rows 150 to 299
				// are kept.
				matrix.preScale(1, -1);

				// Create a Bitmap with the flip matrix applied to it.
				// We only want the bottom half of the image.
				reflectedImageBg = Bitmap.createBitmap(reflectedImageBg, 0,
						height / 2, width, height / 2, matrix,
						false);
			}
				break;
			case 1:
			{
				if (iconBitmap != null)
				{
					int iconTop = height
							- iconBitmap.getHeight();
					boundCanvas.drawBitmap(iconBitmap, 0,
							iconTop, null);
					boundCanvas.save();
					//获取用户昵称
					if(!sTitle.isEmpty())
					{
						//每个用户的名称不要盖住左边的默认头像或者自定义头像
						//后边的小图标不要挡住名称
						int bitmapRectOffset = (int) context.getResources().getDimension(
								R.dimen.user_frgement_bitmap_rectoffset);
						int iconRect = (int) context.getResources().getDimension(
								R.dimen.user_frgement_icon_rect);
						int userFrgementMaxRect = width-bitmapRectOffset-iconRect-iconBitmap.getWidth();
						
						int userTextWidth = bounds.width();
						String prefixString = "";

						// Keeps whole characters while the running sum of their ceiled widths
						// stays within the limit, then appends a dot. Example: a limit of 100 with
						// widths of 30.2 gives sums 31, 62, 93, 124, so three characters plus "."
						// are drawn, and the width is re-measured for centering.
						if (userTextWidth > userFrgementMaxRect) {
							int drawTextWidth = 0;
							int nCharWidth = sTitle.length();
							float[] widths = new float[nCharWidth];
							paint.getTextWidths(sTitle, widths);
							for (int i = 0; i < nCharWidth; i++) {
								drawTextWidth += (int) (Math.ceil(widths[i]));
								if (drawTextWidth > userFrgementMaxRect) {// 考虑到左右边距，宽度大于这个宽度就截取
									break;
								}
								prefixString = prefixString + sTitle.substring(i, i + 1);
							}
							prefixString = (prefixString + ".");
							userTextWidth = (int) Math.ceil(paint.measureText(prefixString));
						}
						
						// Text is center-aligned, so X is the left edge plus half the measured
						// width of the text that is drawn.
						int nickTextX = iconBitmap.getWidth() + bitmapRectOffset + userTextWidth / 2;
						int nickTextY = iconBitmap.getHeight() + iconTop
								- (int) titlePaintTextSize / 2;
						if("".equals(prefixString))
						{
								boundCanvas.drawText(sTitle,
										nickTextX, nickTextY, paint);
						}
						else
						{
							boundCanvas.drawText(prefixString,
									nickTextX, nickTextY, paint);
						}
						boundCanvas.save();
					}					

					//画出副标题图标和文字
					if(!sSubTitle.isEmpty())
					{
						float mimanageIcon_w = context.getResources().getDimension(R.dimen.user_frgement_bitmap_w);
						
						// The resource icon sits just right of the user icon, aligned to its top.
						// The subtitle is centered on it, with its baseline at the icon's vertical
						// middle.
						Bitmap mimageIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.locked_user_mi)
								.copy(Bitmap.Config.ARGB_8888, true);
						
						float miIconX = iconBitmap.getWidth();
						float miIconY = iconTop;
						boundCanvas.drawBitmap(mimageIcon, miIconX, miIconY,
								null);

						paint.setTextSize(context.getResources().getDimension(R.dimen.user_title_text_size));

						boundCanvas.drawText(sSubTitle, miIconX + mimageIcon.getWidth() / 2,
								mimageIcon.getHeight() / 2 + miIconY, paint);
					}
					
				}
				// 对图像进行上下颠倒
				Matrix matrix = new Matrix();
				matrix.preScale(1, -1);

				// Create a Bitmap with the flip matrix applied to it.
				// We only want the bottom reflectionGap rows of the image.
				reflectedImageBg = Bitmap.createBitmap(reflectedImageBg, 0,
						height - reflectionGap, width, reflectionGap, matrix, false);
			}
				break;
			default:
				reflectedImageBg = null;
			}
		
		
		if (reflectedImageBg == null)
		{
			return null;
		}
		Canvas canvas = new Canvas(reflectedImageBg);

		// Create a shader that is a linear gradient that covers the reflection
		Paint fadePaint = new Paint();
		// Gradient alpha runs from 0x50 on the first row to 0x02 on the last. With DST_IN each
		// pixel keeps its color but its alpha is multiplied by the gradient's, so the reflection
		// fades away from the card edge.
		LinearGradient shader = new LinearGradient(0,

		0, 0,

		reflectedImageBg.getHeight(),

		0x50ffffff,

		0x02ffffff,

		Shader.TileMode.MIRROR);

		// Set the paint to use this shader (linear gradient)
		fadePaint.setShader(shader);
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		// Draw a rectangle using the paint with our linear gradient

		canvas.drawRect(0, 0, reflectedImageBg.getWidth(),
				reflectedImageBg.getHeight(), fadePaint);

		return reflectedImageBg;
	}
	
	 
	/**
	 * The decoder rounds a non-power-of-two inSampleSize down to a power of two, so 10 acts as 8.
	 * Each dimension shrinks about eightfold, for example 800 pixels to 100.
	 */
	public static BitmapDrawable narrowBitmap(Context con,int res){
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = 10;
		return new BitmapDrawable(con.getResources(), BitmapFactory.decodeResource(con.getResources() , res, opts));
	}
	
	/**
	 * Returns a fresh formatter for the caller to own, with the same pattern and GMT+8 zone as
	 * getCurrentTimeByHHmm.
	 */
	public static SimpleDateFormat getCommonSimpleDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return format;
	}
	
	
	/**
	 * A calendar at the current time whose fields are computed in GMT+8; the locale stays the
	 * device default.
	 */
	public static Calendar getCommonCalendar() {
		TimeZone tz = TimeZone.getTimeZone("GMT+8:00");
		Calendar ca = Calendar.getInstance();
		ca.setTimeZone(tz);
		return ca;
	}
}
