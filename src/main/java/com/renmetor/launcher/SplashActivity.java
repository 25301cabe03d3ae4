/*
 * Entry screen that shows a bundled image for up to five seconds before opening the main launcher
 * activity when the policy allows ads; otherwise it forwards to the launcher at once. mRunnable is
 * the shared path to the launcher and is posted through a WeakHandler after the delay, after the
 * install dialog closes, on error, or on resume. Pressing the D-pad center key cancels the pending
 * move and instead opens, or offers to download, one fixed recommended app. When that app is
 * launched, mReturnToMainOnResume makes a later return to this screen continue to the launcher.
 */
package com.renmetor.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.badoo.mobile.util.WeakHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renmetor.launcher.desktop.app.T2LauncherDao;
import com.renmetor.launcher.upgrade.DownloadService;
import com.renmetor.launcher.upgrade.FileDownloadManager;
import com.renmetor.launcher.upgrade.FileDownloadUtil;
import com.renmetor.launcher.util.UmengUtil;
import com.renmetor.launcher.widget.DefinedDialog;
import com.renmetor.lib.alibs.AppInfo;
import com.renmetor.lib.alibs.systemservice.QspPackageUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    private Context mContext;
    private SimpleDraweeView sd_ad;
    private WeakHandler mHandler;
    private DefinedDialog mInstallDialog;
    /**
     * Milliseconds the splash waits before mRunnable; goToMain sets it to 0 for one channel.
     */
    private long delayMillis = 5000;
    /**
     * Starts the launcher and finishes the splash so back does not return to it; every exit path
     * posts this same runnable.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(mContext, T2LauncherActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String chName = UmengUtil.getDeliverChannel(this);
        if (QspPolicy.getInstance().hasAd()) {
            setContentView(R.layout.activity_splash);
            mContext = this;

            MobclickAgent.setDebugMode(true);
            MobclickAgent.setScenarioType(mContext, MobclickAgent.EScenarioType.E_UM_NORMAL);

            mHandler = new WeakHandler();
            Uri uri = Uri.parse("res://com.renmetor.launcher/" + R.mipmap.tvlive_default);
            sd_ad = (SimpleDraweeView) this.findViewById(R.id.sd_ad);
            sd_ad.setImageURI(uri);

            goToMain(chName);
        } else {
            Intent intent = new Intent(this, T2LauncherActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void goToMain(String chName) {
        // For this channel, compared case-insensitively, the image is hidden and the delay becomes
        // 0, so mRunnable runs on the next message-loop pass.
        if (chName.equalsIgnoreCase("store-shafa")) {
            delayMillis = 0;
            sd_ad.setVisibility(View.GONE);
        }
        mHandler.postDelayed(mRunnable, delayMillis);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key; BACK is consumed with no action, so back is ignored
        // while the splash shows.
        boolean bReturn = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Cancels the pending timer first, so the launcher is not opened over the
                // recommended app or the install dialog.
                mHandler.removeCallbacks(mRunnable);
                openRecommendApp(getAppInfo());
                break;
            default:
                bReturn = super.onKeyDown(keyCode, event);
                break;
        }
        return bReturn;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // Set only after openRecommendApp has launched the app, so coming back from it moves on to
        // the launcher.
        if (mReturnToMainOnResume) {
            mHandler.post(mRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Both buttons dismiss the dialog and post mRunnable, so the launcher opens whatever the
     * choice; confirm also starts DownloadService with the app's URL and title plus flags asking
     * it to start at once and show progress.
     */
    private void installRecommendApp(final AppInfo appInfo) {
        mInstallDialog = new DefinedDialog(mContext, R.style.defined_dialog);
        mInstallDialog.setMessage(mContext.getResources().getString(R.string.recommend_download_apk));
        mInstallDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent service = new Intent(mContext, DownloadService.class);
                service.putExtra("show_percent_view", true);
                service.putExtra("is_start_download", true);
                service.putExtra("is_recommend", true);
                service.putExtra("recommend_apk_url", appInfo.apkUrl);
                service.putExtra("recommend_apk_name", appInfo.title);
                mContext.startService(service);
                mInstallDialog.dismiss();
                mHandler.post(mRunnable);
            }
        });
        mInstallDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mInstallDialog.dismiss();
                mHandler.post(mRunnable);
            }
        });
        mInstallDialog.show();
    }

    boolean mReturnToMainOnResume = false;

    /**
     * Looks up a launch intent for the package. With mRecommend -2 and no intent, a cached APK
     * that exists and is not still downloading triggers a download-finished broadcast and the
     * launcher; otherwise the install dialog shows. With an intent, the app is opened, its click
     * count saved and an analytics event sent. Any exception falls back to the launcher so the
     * splash never stalls.
     */
    private void openRecommendApp(AppInfo appInfo) {

        AppsRecommend appsRecommend = AppsRecommend.getAppsRecommend(mContext);
        Intent mIntent = appsRecommend.getIntent(appInfo.packageName);

        try {
            if (-2 == appInfo.mRecommend && null == mIntent) {
                FileDownloadUtil fileDownloadUtil = new FileDownloadUtil(mContext);
                String apkFullPath = fileDownloadUtil.getApkPath(appInfo.apkUrl);
                File file = new File(apkFullPath);
                if (file.exists() && !FileDownloadManager.getInstance().isDownloading(appInfo.apkUrl)) {
                    Intent intent = new Intent("com.renmetor.action.recomend.download.finish");
                    intent.putExtra("recommend_apk_url", appInfo.apkUrl);
                    intent.putExtra("recommend_apk_name", "微视听");
                    mContext.sendBroadcast(intent);

                    mHandler.post(mRunnable);
                } else {
                    installRecommendApp(appInfo);
                }
            } else {
                UmengUtil.openApp(mContext, mIntent);
                if (appInfo.mRecommend == -2) {
                    // A -2 entry updates its click count through a separate DAO call; other
                    // entries are incremented here and saved whole.
                    T2LauncherDao.getInstance(mContext).updateAppClickRepeatCountToDatabase(appInfo);
                } else {
                    appInfo.mClickRepeatCount++;
                    T2LauncherDao.getInstance(mContext).updateAppInfoToDatabase(appInfo);
                }
                QspPackageUtil.addClickAppIconUmeng(mContext, appInfo);

                mReturnToMainOnResume = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(mRunnable);
        }
    }

    /**
     * Builds the fixed recommendation used by the center key; mRecommend -2 selects the download
     * branch in openRecommendApp when no launch intent is found.
     */
    private AppInfo getAppInfo() {
        AppInfo appInfo = new AppInfo();
        appInfo.packageName = "net.myvst.v2";
        appInfo.apkUrl = "http://api.cp33.ott.cibntv.net/api3.0/update/APP_ID_PLACEHOLDER/qsptv/apk.json";
        appInfo.title = "微视听";
        appInfo.mRecommend = -2;
        return appInfo;
    }

}
