package com.renmetor.launcher.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.launcher.AppDetailActivity;
import com.renmetor.launcher.AppsRecommend;
import com.renmetor.launcher.R;
import com.renmetor.launcher.desktop.app.AppIconsManager;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.upgrade.DownloadService;
import com.renmetor.launcher.upgrade.FileDownloadManager;
import com.renmetor.launcher.upgrade.FileDownloadUtil;
import com.renmetor.launcher.util.MoveController;
import com.renmetor.launcher.util.UmengUtil;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.systemservice.QspPackageUtil;
import com.altetro.alibs.debug.Logx;

import java.io.File;

/**
 * An app tile of the app grid and of an open folder: a background, the app icon on top of it, the
 * title at the bottom, a badge with the unread message count, and the marks shown in the edit
 * modes (add to folder, remove from folder, cannot uninstall).
 * <p>
 * The tile sizes itself from its span in grid cells. OK starts the app (or offers to download a
 * recommended app that is not installed), a long press opens the app's detail screen, and gaining
 * focus moves the focus frame onto the tile. A replacement icon loaded later by
 * {@link AppIconsManager} is applied through {@link #onLoadFinish(String)}.
 */
public class PagedViewIcon extends BasedPagedViewIcon implements View.OnClickListener,
        View.OnLongClickListener, AppIconsManager.LoadAppIconCallBack {
    private static final String TAG = "PagedViewIcon";

    /** Duration of the focus frame's move between two tiles of one page, in ms. */
    private static final int FOCUS_MOVE_DURATION = 150;

    private final ImageView mBgView;
    private final ImageView mIconView;
    private final TextView mTextView;
    private final TextView mBadgeView;
    private final View mRecommendTagView;
    /** Dims the tile while the add mark is shown. */
    protected final View mAddViewBg;
    /** The "add to folder" mark. */
    protected final TextView mAddView;
    private final TextView mDeleteView;
    private final TextView mUninstallView;
    private final View mCannotUninstallView;

    private Bitmap mBgBitmap;
    private int mBgResId;
    private String mBadgeText;

    private final int mCellWidth;
    private final int mCellHeight;

    private final Runnable mShowFocusRunnable = new Runnable() {
        @Override
        public void run() {
            if (hasFocus()) {
                showFocusFrame();
            }
        }
    };

    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = context.getResources();
        mCellWidth = (int) res.getDimension(R.dimen.paged_cell_width);
        mCellHeight = (int) res.getDimension(R.dimen.paged_cell_height);
        int paddingX = (int) res.getDimension(R.dimen.apps_paged_cell_width_padding);
        int paddingY = (int) res.getDimension(R.dimen.apps_paged_cell_height_padding);
        setPadding(paddingX, paddingY, paddingX, paddingY);
        setClipChildren(false);

        mBgView = new ImageView(context);
        mBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(mBgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIconView = new ImageView(context);
        mIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams iconParams = new LayoutParams((int) res.getDimension(R.dimen.app_icon_width),
                (int) res.getDimension(R.dimen.app_icon_height));
        iconParams.addRule(CENTER_IN_PARENT);
        addView(mIconView, iconParams);

        mTextView = new TextView(context);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setShadowLayer(2f, 0f, 1f, Color.BLACK);
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mTextView, textParams);

        mRecommendTagView = new View(context);
        mRecommendTagView.setBackgroundDrawable(createShape(GradientDrawable.RECTANGLE, 0xFFFF8A00));
        int tagSize = dp(10);
        LayoutParams tagParams = new LayoutParams(tagSize, tagSize);
        tagParams.addRule(ALIGN_PARENT_LEFT);
        tagParams.addRule(ALIGN_PARENT_TOP);
        mRecommendTagView.setVisibility(View.INVISIBLE);
        addView(mRecommendTagView, tagParams);

        mCannotUninstallView = new View(context);
        mCannotUninstallView.setBackgroundColor(0x99000000);
        mCannotUninstallView.setVisibility(View.INVISIBLE);
        addView(mCannotUninstallView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mAddViewBg = new View(context);
        mAddViewBg.setBackgroundColor(0x66000000);
        mAddViewBg.setVisibility(View.INVISIBLE);
        addView(mAddViewBg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mAddView = createMark(context, "+", 0xFF2E9BFF);
        mDeleteView = createMark(context, "\u2212", 0xFFFF3B30);
        mUninstallView = createMark(context, "\u00D7", 0xFFFF3B30);

        mBadgeView = new TextView(context);
        mBadgeView.setTextColor(Color.WHITE);
        mBadgeView.setGravity(Gravity.CENTER);
        mBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(12));
        mBadgeView.setMinWidth(dp(20));
        mBadgeView.setPadding(dp(4), 0, dp(4), 0);
        mBadgeView.setBackgroundDrawable(createShape(GradientDrawable.RECTANGLE, 0xFFFF3B30));
        LayoutParams badgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dp(20));
        badgeParams.addRule(ALIGN_PARENT_RIGHT);
        badgeParams.addRule(ALIGN_PARENT_TOP);
        mBadgeView.setVisibility(View.INVISIBLE);
        addView(mBadgeView, badgeParams);

        setFocusable(true);
        setClickable(true);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    private TextView createMark(Context context, String text, int color) {
        TextView mark = new TextView(context);
        mark.setText(text);
        mark.setTextColor(Color.WHITE);
        mark.setTypeface(Typeface.DEFAULT_BOLD);
        mark.setGravity(Gravity.CENTER);
        mark.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp(20));
        mark.setBackgroundDrawable(createShape(GradientDrawable.OVAL, color));
        int size = dp(28);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.addRule(ALIGN_PARENT_TOP);
        mark.setVisibility(View.INVISIBLE);
        addView(mark, params);
        return mark;
    }

    private static GradientDrawable createShape(int shape, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        if (shape == GradientDrawable.RECTANGLE) {
            drawable.setCornerRadius(1000f);
        }
        return drawable;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * The cell grid measures its children without a size and then places them on their cells, so
     * the size is taken from the span here: spanX cells across and spanY cells down.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (width == 0 || height == 0) {
            width = mSpanX * mCellWidth;
            height = mSpanY * mCellHeight;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Placed on bounds other than the measured ones: measure again so the parts fit them.
        if (r - l != getMeasuredWidth() || b - t != getMeasuredHeight()) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppIconsManager.getInstance(getContext()).addLoadAppIconCallBack(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppIconsManager.getInstance(getContext()).removeLoadAppIconCallBack(this);
        removeCallbacks(mShowFocusRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public Bitmap getIcon() {
        return mIconBitmap;
    }

    @Override
    public void setIcon(Bitmap icon) {
        mIconBitmap = icon;
        mResId = 0;
        mIconView.setImageBitmap(icon);
        mIconView.setVisibility(icon == null ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setIcon(int resId) {
        mResId = resId;
        mIconBitmap = null;
        if (resId != 0) {
            mIconView.setImageResource(resId);
            mIconView.setVisibility(View.VISIBLE);
        } else {
            mIconView.setImageDrawable(null);
            mIconView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getText() {
        CharSequence text = mTextView.getText();
        return text == null ? "" : text.toString();
    }

    @Override
    public void setText(String text, boolean isAppIcon) {
        mAppName = text;
        mTextView.setText(text);
    }

    /**
     * Returns the background as a bitmap: the one given to {@link #setBg(Bitmap)}, or the bitmap
     * of the resource given to {@link #setBg(int)}. Null when the background is not a bitmap.
     */
    @Override
    public Bitmap getBg() {
        if (mBgBitmap != null) {
            return mBgBitmap;
        }
        Drawable d = mBgView.getDrawable();
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        return null;
    }

    @Override
    public void setBg(Bitmap bitmap) {
        mBgBitmap = bitmap;
        mBgResId = 0;
        mBgView.setImageBitmap(bitmap);
    }

    @Override
    public void setBg(int resid) {
        mBgBitmap = null;
        mBgResId = resid;
        mBgView.setImageResource(resid);
    }

    /**
     * Shows the unread message count of the app, "99+" above 99. Nothing is shown for a count of 0
     * or less.
     */
    @Override
    public void setBadge(AppInfo info) {
        String text = null;
        if (info != null && info.badgeMsgCount > 0) {
            text = info.badgeMsgCount > 99 ? "99+" : String.valueOf(info.badgeMsgCount);
        }
        mBadgeText = text;
        if (text == null) {
            mBadgeView.setText("");
            mBadgeView.setVisibility(View.INVISIBLE);
        } else {
            mBadgeView.setText(text);
            mBadgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The text of the badge, or null when none is shown.
     */
    @Override
    public String getBadge() {
        return mBadgeText;
    }

    @Override
    public void setRecommendTag(boolean isTag) {
        isRecommend = isTag;
        mRecommendTagView.setVisibility(isTag ? View.VISIBLE : View.INVISIBLE);
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void showAddIcon() {
        mAddViewBg.setVisibility(View.VISIBLE);
        mAddView.setVisibility(View.VISIBLE);
    }

    public void hideAddIcon() {
        mAddViewBg.setVisibility(View.INVISIBLE);
        mAddView.setVisibility(View.INVISIBLE);
    }

    public void showDeleteIcon() {
        mDeleteView.setVisibility(View.VISIBLE);
    }

    public void hideDeleteIcon() {
        mDeleteView.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows or hides the uninstall mark. An app that can be uninstalled gets the uninstall mark,
     * one that cannot (a system app, this launcher) is dimmed instead.
     */
    public void showUninstallIcon(boolean isShow, boolean canUninstall) {
        if (isShow) {
            mUninstallView.setVisibility(canUninstall ? View.VISIBLE : View.INVISIBLE);
            mCannotUninstallView.setVisibility(canUninstall ? View.INVISIBLE : View.VISIBLE);
        } else {
            mUninstallView.setVisibility(View.INVISIBLE);
            mCannotUninstallView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes over what another tile shows and where it stands, so the copy can stand in for it on
     * another page. The tag and the key listener are not copied.
     */
    public void copy(PagedViewIcon icon) {
        this.index = icon.index;
        this.mSpanX = icon.mSpanX;
        this.mSpanY = icon.mSpanY;
        this.mCellX = icon.mCellX;
        this.mCellY = icon.mCellY;
        this.isSpecial = icon.isSpecial;
        if (icon.mBgResId != 0) {
            setBg(icon.mBgResId);
        } else {
            setBg(icon.getBg());
        }
        if (icon.mResId != 0) {
            setIcon(icon.mResId);
        } else {
            setIcon(icon.mIconBitmap);
        }
        setText(icon.getText(), true);
        this.mIntent = icon.mIntent;
        this.mAppName = icon.mAppName;
        this.mPkgName = icon.mPkgName;
        if (icon.getTag() instanceof AppInfo) {
            setBadge((AppInfo) icon.getTag());
        }
        setRecommendTag(icon.isRecommend);
        if (icon.mAddView.getVisibility() == View.VISIBLE) {
            showAddIcon();
        }
        if (icon.mDeleteView.getVisibility() == View.VISIBLE) {
            showDeleteIcon();
        }
        mUninstallView.setVisibility(icon.mUninstallView.getVisibility());
        mCannotUninstallView.setVisibility(icon.mCannotUninstallView.getVisibility());
    }

    /**
     * Starts the app in normal mode. A recommended app carries no launch intent: it is started
     * when installed, otherwise its download is offered. Each start is counted for the app.
     */
    @Override
    public void onClick(View v) {
        if (MoveController.getMoveController().getMode() != MoveController.Mode.MODE_NORMAL) {
            return;
        }
        Object tag = getTag();
        if (!(tag instanceof AppInfo)) {
            return;
        }
        AppInfo appInfo = (AppInfo) tag;
        Context context = getContext();
        Intent intent = mIntent;
        if (-2 == appInfo.mRecommend && intent == null) {
            intent = AppsRecommend.getAppsRecommend(context).getIntent(appInfo.packageName);
            if (intent == null) {
                offerRecommendApp(appInfo);
                return;
            }
        }
        if (intent == null) {
            return;
        }
        if (UmengUtil.openApp(context, intent)) {
            T2LauncherDao dao = T2LauncherDao.getInstance(context);
            if (-2 == appInfo.mRecommend) {
                dao.updateAppClickRepeatCountToDatabase(appInfo);
            } else {
                appInfo.mClickRepeatCount++;
                dao.updateAppInfoToDatabase(appInfo);
            }
            QspPackageUtil.addClickAppIconUmeng(context, appInfo);
        }
    }

    /**
     * A recommended app that is not installed: an apk already downloaded is offered for install
     * at once, otherwise a dialog asks whether to download it.
     */
    private void offerRecommendApp(final AppInfo appInfo) {
        final Context context = getContext();
        if (TextUtils.isEmpty(appInfo.apkUrl)) {
            return;
        }
        String apkFullPath = new FileDownloadUtil(context).getApkPath(appInfo.apkUrl);
        File file = new File(apkFullPath);
        if (file.exists() && !FileDownloadManager.getInstance().isDownloading(appInfo.apkUrl)) {
            Intent intent = new Intent("com.renmetor.action.recomend.download.finish");
            intent.putExtra("recommend_apk_url", appInfo.apkUrl);
            intent.putExtra("recommend_apk_name", appInfo.title);
            context.sendBroadcast(intent);
        } else {
            final DefinedDialog dialog = new DefinedDialog(context, R.style.defined_dialog);
            dialog.setMessage(context.getResources().getString(R.string.recommend_download_apk));
            dialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent service = new Intent(context, DownloadService.class);
                    service.putExtra("show_percent_view", true);
                    service.putExtra("is_start_download", true);
                    service.putExtra("is_recommend", true);
                    service.putExtra("recommend_apk_url", appInfo.apkUrl);
                    service.putExtra("recommend_apk_name", appInfo.title);
                    context.startService(service);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * In normal mode a long press on an app opens its detail screen.
     */
    @Override
    public boolean onLongClick(View v) {
        if (MoveController.getMoveController().getMode() != MoveController.Mode.MODE_NORMAL
                || mIntent == null || TextUtils.isEmpty(mPkgName)) {
            return false;
        }
        // Folders have no detail screen.
        if (getTag() instanceof AppInfo && ((AppInfo) getTag()).itemType == 2) {
            return false;
        }
        Intent intent = new Intent(getContext(), AppDetailActivity.class);
        intent.putExtra("pkgName", mPkgName);
        intent.putExtra("appname", mAppName);
        intent.putExtra("resId", mResId);
        intent.putExtra("launchIntent", mIntent);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logx.d(TAG, "app detail not found");
            return false;
        }
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        removeCallbacks(mShowFocusRunnable);
        if (gainFocus) {
            showFocusFrame();
        }
    }

    /**
     * Puts the focus frame on this tile. While the page still scrolls, or before the tile has a
     * size, this is retried shortly, so the frame lands where the tile comes to rest.
     */
    private void showFocusFrame() {
        VerticalPagedView pager = getPagedView();
        FocusView focusView = pager != null ? pager.getFocusView() : null;
        if (focusView == null) {
            focusView = (FocusView) getRootView().findViewById(R.id.focus_view);
        }
        if (focusView == null) {
            return;
        }
        if ((pager != null && !pager.mScroller.isFinished()) || getWidth() == 0 || getHeight() == 0) {
            postDelayed(mShowFocusRunnable, 50);
            return;
        }
        focusView.showAppDesktopFocus();
        View anchor = focusView.getAnthorView();
        if (focusView.isShown() && anchor instanceof BasedPagedViewIcon && anchor != this
                && anchor.getParent() == getParent()) {
            focusView.moveAppFocus(this, null, FOCUS_MOVE_DURATION);
        } else {
            focusView.setAppAnthorView(this, 1 == isSpecial);
        }
    }

    private VerticalPagedView getPagedView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof VerticalPagedView) {
                return (VerticalPagedView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Called from the icon download thread when the icon of an app changed. A new icon replaces
     * the whole tile; a removed one brings back the app's own icon on the tile's background.
     */
    @Override
    public void onLoadFinish(String which) {
        Object tag = getTag();
        if (!(tag instanceof AppInfo) || which == null) {
            return;
        }
        final AppInfo info = (AppInfo) tag;
        if (info.componentName == null || !which.equals(info.componentName.flattenToString())) {
            return;
        }
        final Bitmap bg = AppIconsManager.getInstance(getContext()).getAppIcon(which, getContext());
        if (bg == null) {
            T2LauncherDao.getInstance(getContext()).updateIconsInCache(info);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (bg != null) {
                    info.icon = bg;
                    info.mIsReplaced = true;
                    T2LauncherDao.getInstance(getContext()).getIconCache().updateIconCache(info, bg);
                    setBg(bg);
                    setIcon((Bitmap) null);
                } else if (info.mIsReplaced) {
                    setBg(info.icon);
                    setIcon((Bitmap) null);
                } else {
                    if (mBgResId == 0) {
                        setBg(R.drawable.c_bg1);
                    }
                    setIcon(info.icon);
                }
            }
        });
    }
}
