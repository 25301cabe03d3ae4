package com.renmetor.launcher.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmetor.launcher.util.NetworkCheckUtil;

/**
 * Title bar of the desktops: the network state icon and the time (with AM/PM in 12 hour mode).
 * <p>
 * It is shown for good with shouldShowTemporary(false), or for a few seconds with
 * shouldShowTemporary(true); shouldShowTemporaryWithFocus does the same and lets the bar take the
 * focus, which it gives up when it hides. A layout may put its own children in the bar: the first
 * ImageView among them then shows the network state. A bar without children builds the icon, a
 * TimeView and an AMPMView itself.
 */
public class TitleView extends LinearLayout {

    /** How long a temporary title stays on screen. */
    private static final long TEMPORARY_SHOW_TIME = 5000;

    private static final float TIME_TEXT_SIZE_SP = 30f;
    private static final float AMPM_TEXT_SIZE_SP = 16f;

    private ImageView mNetworkIcon;
    private boolean mChildrenReady;
    private boolean mReceiverRegistered;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Follows the network: connection changes and the Wi-Fi signal strength.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNetworkIcon(context);
        }
    };

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // LiveTvView asks the bar for the focus (shouldShowTemporaryWithFocus + requestFocus).
        setFocusable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureChildren();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureChildren();
        setNetworkIcon(getContext());
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            getContext().registerReceiver(mNetworkReceiver, filter);
            mReceiverRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHideRunnable);
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mNetworkReceiver);
            mReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Takes the network icon from the layout's children, or builds the default content of the bar
     * when the layout gave none.
     */
    private void ensureChildren() {
        if (mChildrenReady) {
            return;
        }
        mChildrenReady = true;
        if (getChildCount() == 0) {
            Context context = getContext();

            mNetworkIcon = new ImageView(context);
            mNetworkIcon.setImageDrawable(new NetworkIconDrawable(context));
            int iconSize = dp(32);
            LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
            iconParams.rightMargin = dp(16);
            addView(mNetworkIcon, iconParams);

            TimeView time = new TimeView(context, null);
            time.setTextColor(Color.WHITE);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, TIME_TEXT_SIZE_SP);
            time.setSingleLine(true);
            addView(time, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            AMPMView ampm = new AMPMView(context, null);
            ampm.setTextColor(Color.WHITE);
            ampm.setTextSize(TypedValue.COMPLEX_UNIT_SP, AMPM_TEXT_SIZE_SP);
            ampm.setSingleLine(true);
            LayoutParams ampmParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            ampmParams.leftMargin = dp(4);
            addView(ampm, ampmParams);
        } else {
            mNetworkIcon = findImageView(this);
        }
    }

    private static ImageView findImageView(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ImageView found = findImageView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Sets the network icon to the current state of the network (see NetworkCheckUtil for the
     * icon levels).
     */
    public void setNetworkIcon(Context context) {
        ensureChildren();
        if (mNetworkIcon != null) {
            NetworkCheckUtil.setNetworkIcon(context, mNetworkIcon);
        }
    }

    /**
     * Shows the title. With temporary set it hides again after TEMPORARY_SHOW_TIME; otherwise it
     * stays until hide(). Either way a hide still pending from an earlier call is cancelled.
     */
    public void shouldShowTemporary(boolean temporary) {
        removeCallbacks(mHideRunnable);
        setVisibility(View.VISIBLE);
        if (temporary) {
            postDelayed(mHideRunnable, TEMPORARY_SHOW_TIME);
        }
    }

    /**
     * As shouldShowTemporary, and the bar takes the focus.
     */
    public void shouldShowTemporaryWithFocus(boolean temporary) {
        shouldShowTemporary(temporary);
        requestFocus();
    }

    /**
     * Hides the title at once and gives up the focus.
     */
    public void hide() {
        removeCallbacks(mHideRunnable);
        if (hasFocus()) {
            clearFocus();
        }
        setVisibility(View.GONE);
    }

    /**
     * Draws the network icon for the levels NetworkCheckUtil sets: 0 cable without internet,
     * 1 cable, 2 to 5 Wi-Fi with 0 to 3 bars, 6 to 9 the same without internet, 10 no network.
     */
    private static class NetworkIconDrawable extends Drawable {
        private static final int LEVEL_ETHERNET_NO_INTERNET = 0;
        private static final int LEVEL_ETHERNET = 1;
        private static final int LEVEL_WIFI = 2;
        private static final int LEVEL_WIFI_NO_INTERNET = 6;
        private static final int LEVEL_NONE = 10;
        private static final int WIFI_BARS = 4;

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mSize;

        NetworkIconDrawable(Context context) {
            mSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                    context.getResources().getDisplayMetrics());
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            mDimPaint.setColor(Color.argb(0x60, 0xff, 0xff, 0xff));
            mDimPaint.setStyle(Paint.Style.FILL);
            mMarkPaint.setColor(Color.rgb(0xe0, 0x40, 0x40));
            mMarkPaint.setStyle(Paint.Style.STROKE);
            mMarkPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        @Override
        protected boolean onLevelChange(int level) {
            invalidateSelf();
            return true;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float w = b.width();
            float h = b.height();
            if (w <= 0 || h <= 0) {
                return;
            }
            int level = getLevel();
            boolean offline;
            if (level == LEVEL_ETHERNET || level == LEVEL_ETHERNET_NO_INTERNET) {
                drawEthernet(canvas, b, w, h);
                offline = level == LEVEL_ETHERNET_NO_INTERNET;
            } else if (level >= LEVEL_WIFI && level < LEVEL_NONE) {
                int strength = level >= LEVEL_WIFI_NO_INTERNET
                        ? level - LEVEL_WIFI_NO_INTERNET : level - LEVEL_WIFI;
                drawWifiBars(canvas, b, w, h, strength + 1);
                offline = level >= LEVEL_WIFI_NO_INTERNET;
            } else {
                drawWifiBars(canvas, b, w, h, 0);
                offline = true;
            }
            if (offline) {
                drawCross(canvas, b, w, h);
            }
        }

        /** Bars rising to the right; the first filled ones show the strength. */
        private void drawWifiBars(Canvas canvas, Rect b, float w, float h, int filled) {
            float gap = w / 16f;
            float barWidth = (w - gap * (WIFI_BARS - 1)) / WIFI_BARS;
            for (int i = 0; i < WIFI_BARS; i++) {
                float left = b.left + i * (barWidth + gap);
                float top = b.top + h - h * (i + 1) / WIFI_BARS;
                RectF bar = new RectF(left, top, left + barWidth, b.top + h);
                canvas.drawRect(bar, i < filled ? mPaint : mDimPaint);
            }
        }

        /** A plug: a body with three pins and a cable. */
        private void drawEthernet(Canvas canvas, Rect b, float w, float h) {
            float cx = b.left + w / 2f;
            RectF body = new RectF(b.left + w * 0.2f, b.top + h * 0.25f,
                    b.left + w * 0.8f, b.top + h * 0.65f);
            canvas.drawRect(body, mPaint);
            float pinWidth = w * 0.08f;
            for (int i = 0; i < 3; i++) {
                float px = b.left + w * (0.3f + 0.2f * i);
                canvas.drawRect(px - pinWidth / 2, b.top + h * 0.08f, px + pinWidth / 2,
                        b.top + h * 0.25f, mPaint);
            }
            canvas.drawRect(cx - w * 0.06f, b.top + h * 0.65f, cx + w * 0.06f, b.top + h,
                    mPaint);
        }

        private void drawCross(Canvas canvas, Rect b, float w, float h) {
            mMarkPaint.setStrokeWidth(w / 10f);
            float size = w * 0.35f;
            float right = b.left + w - mMarkPaint.getStrokeWidth();
            float top = b.top + mMarkPaint.getStrokeWidth();
            canvas.drawLine(right - size, top, right, top + size, mMarkPaint);
            canvas.drawLine(right, top, right - size, top + size, mMarkPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            return mSize;
        }

        @Override
        public int getIntrinsicHeight() {
            return mSize;
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
            mDimPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
