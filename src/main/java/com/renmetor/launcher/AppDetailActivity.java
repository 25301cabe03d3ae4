/*
 * Shows a detail screen for one installed app, built from the package name, display name, fallback
 * icon resource and launch intent passed as extras. onCreate resolves the launch intent to an
 * activity and loads its icon at the launcher density. It passes the icon through IconFilterUtil
 * before filling in the title, version and image views. The buttons force-stop the package, open
 * the system uninstall screen, or show a notice. Each button's focus change moves one shared
 * FocusView frame onto it, deferring the move until the button has a size.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.launcher.desktop.app.IconFilterUtil;
import com.renmetor.launcher.util.AppUtil;
import com.renmetor.launcher.util.LetvLog;
import com.renmetor.launcher.util.QSPToast;
import com.renmetor.launcher.util.Utilities;
import com.renmetor.launcher.widget.FocusView;
import com.renmetor.lib.alibs.AppInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class AppDetailActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {
    private String packageName;
    private Button forceStopButton;
    private Button actionButton;
    private Button uninstallButton;
    private FocusView focusView;
    private String appName;
    /**
     * Icon chosen in onCreate; it stays null when the launch intent resolves to no activity or no
     * drawable could be loaded, and then resId is shown instead.
     */
    private Bitmap icon;
    /**
     * Fallback image resource from the "resId" extra; 0 means none, and then setImage is not
     * called at all.
     */
    private int resId;
    
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        
        final Intent intent = getIntent();
        packageName = intent.getStringExtra("pkgName");
        appName = intent.getStringExtra("appname");
        resId = intent.getIntExtra("resId", 0);
        // getExtras() must return non-null here, so callers have to pass extras with this intent.
        Intent launchIntent = (Intent)intent.getExtras().get("launchIntent");
        
        final PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(launchIntent, 0);
        if (apps != null && apps.size() > 0) {
            // Only the first matching activity supplies the icon.
            final ResolveInfo resolveInfo = apps.get(0);
            Bitmap iconBmp = null;
            Drawable drawable = loadActivityIcon(resolveInfo.activityInfo);
            if (drawable != null) {
                // A drawable that is not a BitmapDrawable leaves iconBmp null going into the
                // filter.
                if (drawable instanceof BitmapDrawable) {
                    final BitmapDrawable bd = (BitmapDrawable)drawable;
                    iconBmp = bd.getBitmap();
                }
                final AppInfo appInfo = new AppInfo(resolveInfo);
                iconBmp = IconFilterUtil.filterIcon(this, appInfo, iconBmp);
                // Unless the filter marked the icon as replaced and returned a bitmap, its result
                // is dropped and the raw drawable is rendered with Utilities.createIconBitmap
                // instead.
                if (!appInfo.mIsReplaced || iconBmp == null) {
                    iconBmp = Utilities.createIconBitmap(drawable, this);
                }
            }
            icon = iconBmp;
        }
        
        setContentView(R.layout.appdetail);
        
        forceStopButton = (Button) findViewById(R.id.btn_force_stop);
        actionButton = (Button) findViewById(R.id.btn_action);
        uninstallButton = (Button) findViewById(R.id.btn_uninstall);
        focusView = (FocusView) findViewById(R.id.bg_focus);
        
        forceStopButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        forceStopButton.setOnFocusChangeListener(this);
        actionButton.setOnFocusChangeListener(this);
        uninstallButton.setOnFocusChangeListener(this);
        findViewById(R.id.btn_uninstall).setOnClickListener(this);
        
        ImageView imageView = (ImageView) findViewById(R.id.img_app_icon);
        if (icon != null) {
            imageView.setImageBitmap(icon);
        } else if (resId != 0) {
            imageView.setImageResource(resId);
        }
        
        TextView textView = (TextView) findViewById(R.id.txt_title);
        textView.setText(String.format(getString(R.string.app_detail_app_name), appName));
        
        textView = (TextView) findViewById(R.id.txt_app_version);
        textView.setText(String.format(getString(R.string.app_detail_app_version), AppUtil.getAppVersion(this, packageName)));
        
        // A system app's uninstall button is set to GONE, so it takes no space and cannot receive
        // focus.
        if (AppUtil.isSystemApp(this, packageName)) {
            uninstallButton.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one the uninstall button uses; RESULT_OK closes this screen since
        // the app is gone, and any other result leaves it open.
        if (1 == requestCode) {
            switch (resultCode) {
            case Activity.RESULT_OK:
                finish();
                break;
            default:
                break;
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_action:
            QSPToast.makeText(this, R.string.app_detail_no_action, Toast.LENGTH_SHORT).show();
            break;
        case R.id.btn_force_stop:
            final String ourPackageName = getPackageName();
            // When the target is this launcher itself it is not stopped; only the toast is shown,
            // with the launcher's own name.
            if (ourPackageName.equals(packageName)) {
                QSPToast.makeText(this,
                        String.format(getString(R.string.app_detail_is_force),
                                getString(R.string.app_name)),
                        Toast.LENGTH_SHORT).show();
            } else {
                AppUtil.forceStopPackage(this, packageName);
                QSPToast.makeText(this, String.format(getString(R.string.app_detail_is_force), appName), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        case R.id.btn_uninstall:
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            startActivityForResult(uninstallIntent, 1);
            break;
        default:
            break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
        // MENU is consumed here and never reaches the default handling.
        case KeyEvent.KEYCODE_MENU:
            result = true;
            break;
        
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        
        return result;
    }
    
    @Override
    public void onFocusChange(final View v, boolean hasFocus) {
        // v.hasFocus() is checked rather than the hasFocus argument, so focus-loss events do
        // nothing and the frame stays until another button gains focus.
        if (v != null && v.hasFocus()) {
            int width = v.getWidth();
            int height = v.getHeight();
            // A button not yet laid out reports 0 size, so placement is posted to the view's queue
            // to run after the pending layout.
            if (width == 0 || height == 0) {
                v.post(new FocusPostRunnable(this, v));
            } else {
                showFocusOn(v);
            }
        }
    }
    
    private void showFocusOn(final View v) {
        Rect visibleFrame = new Rect();
        Window window = this.getWindow();
        v.getWindowVisibleDisplayFrame(visibleFrame);
        int statusTop = visibleFrame.top;
        int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        // Gap between the visible frame top and the content view's top; for example a frame top of
        // 25 and a content top of 73 give 48.
        int titleBarHeight = contentTop - statusTop;
        focusView.showAppDetailFocus();
        // A frame already on screen is moved from where it is; otherwise it is anchored straight
        // onto the view.
        if (focusView.isShown()) {
            focusView.moveAppDatailFocus(v, titleBarHeight);
        } else {
            focusView.setAppDetailAnthorView(v, titleBarHeight);
        }
        focusView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns null when the app's resources cannot be found, the icon id is 0, or the id is
     * missing at the launcher's large icon density.
     */
    private Drawable loadActivityIcon(ActivityInfo info) {
        PackageManager pm = getPackageManager();
        Resources resources = null;
        try {
            resources = pm.getResourcesForApplication(info.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (resources != null) {
            int iconId = info.getIconResource();
            if (iconId != 0) {
                try {
                    int deafultDensity = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE))
                            .getLauncherLargeIconDensity();
                    return resources.getDrawableForDensity(iconId, deafultDensity);
                } catch (Resources.NotFoundException e) {
                    LetvLog.d("Resources.NotFoundException");
                }
            }
        }
        return null;
    }
    
    /**
     * Places the focus frame once the view has been laid out. The activity is held weakly, so a
     * runnable still queued after the screen was closed does nothing.
     */
    private static class FocusPostRunnable implements Runnable {
        private final WeakReference<AppDetailActivity> mActivity;
        private final View mView;

        FocusPostRunnable(AppDetailActivity activity, View v) {
            mActivity = new WeakReference<AppDetailActivity>(activity);
            mView = v;
        }

        @Override
        public void run() {
            AppDetailActivity activity = mActivity.get();
            // Focus is rechecked because it may have moved to another button while the runnable
            // waited.
            if (activity != null && !activity.isFinishing() && mView.hasFocus()) {
                activity.showFocusOn(mView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume and onPause report to MobclickAgent in pairs so each visit of this screen is
        // counted as one session.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
