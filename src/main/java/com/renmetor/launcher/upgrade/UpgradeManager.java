/*
 * Decides whether the version offered by a server is newer than the installed package and reports
 * the outcome by broadcast. The constructor reads this package's version once, and getInstance
 * keeps the single instance built with the first context it is given. checkVersion compares
 * version names and stores an offer only when it is newer. It may then send a force-upgrade or
 * badge broadcast before a finish broadcast that carries the comparison result. whetherShowUpgrade
 * and savePrefence share the "upgrade_version" preferences: after savePrefence records both
 * versions, whetherShowUpgrade returns false until either version changes. setUpdateBadge has to
 * be called before checkVersion for the badge broadcast to be sent.
 */
package com.renmetor.launcher.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.math.BigInteger;

import com.letv.infrastructure.version.VersionJson;
import com.renmetor.launcher.T2LauncherApplication;
import com.altetro.alibs.debug.Logx;

public class UpgradeManager {
    /**
     * Created on the first getInstance call; contexts passed to later calls are ignored.
     */
    private static UpgradeManager sInstance;

    /**
     * Context from the first getInstance call, used for every broadcast this class sends.
     */
    private Context mContext;
    
    /**
     * Stays null if the package lookup fails, and then every checkVersion call reports 0 through
     * notifyLatest.
     */
    private String mCurrentVersion;
    private int mVersionCode;

    /**
     * False until setUpdateBadge(true) is called, so by default no badge broadcast is sent.
     */
    private boolean mUpdateBadge;
    /**
     * Assigned only when the server version is newer and never cleared, so a later check that
     * finds the same or an older version keeps the previous offer.
     */
    private VersionJson mUpgradeInfo;

    public static boolean aboutActivityIsActive = false;
    public static boolean shouldShowFloatPrompt = false;

    private UpgradeManager(Context context) {
        this.mContext = context;

        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // Trimmed because whetherShowUpgrade compares this value as-is against the saved
            // "current_version".
            mCurrentVersion = packageInfo.versionName.trim();
            mVersionCode = packageInfo.versionCode;
            Logx.d("UpgradeManager", "current version name: "+mCurrentVersion);
        } catch (PackageManager.NameNotFoundException e) {
            Logx.d("UpgradeManager", "get version error");
        }
    }

    public static UpgradeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpgradeManager(context);
        }
        return sInstance;
    }

    /**
     * Sends the error action with no extras; it is separate from the finish broadcast that
     * checkVersion sends.
     */
    public void notifyError() {
        Intent broadcastIntent = new Intent("com.renmetor.launcher.action.UPGRADE_CHECK_ERROR");
        mContext.sendBroadcast(broadcastIntent);
    }

    /**
     * 根据服务器返回的版本信息判断是否需要升级，并广播检查结果。
     * @param info 服务器返回的版本信息
     */
    public void checkVersion(VersionJson info) {
        // Each early exit below goes through notifyLatest, so check_result 0 also means "nothing
        // offered", not only "same version".
        if (info == null) {
            Logx.d("UpgradeManager", "info is null");
            this.notifyLatest();
            return;
        } else {
            Logx.d("UpgradeManager", "upgrade info : "+info.toString());
        }

        // An offer with no download URL is reported like "nothing newer" (result 0).
        if (TextUtils.isEmpty(info.getUrl())) {
            Logx.d("UpgradeManager", "info.getApkUrl() is null");
            this.notifyLatest();
            return;
        }

        String newestVersionName = info.getVersion();
        if (newestVersionName == null) {
            Logx.d("UpgradeManager", "info Version is null");
            this.notifyLatest();
            return;
        }

        if (mCurrentVersion == null) {
            Logx.d("UpgradeManager", "mCurrentVersion is null");
            this.notifyLatest();
            return;
        }

        // Dot-separated parts are compared numerically when both are digits, so "1.10" sorts
        // above "1.9"; other parts fall back to a case-insensitive string comparison.
        int contrast = compareVersionNames(mCurrentVersion, newestVersionName);
        if (contrast == 0) {
            Logx.d("UpgradeManager", "same version name as server apk");
            this.notifyLatest();
            return;
        } else if (contrast < 0) {
            Logx.d("UpgradeManager", "current version name less than server apk");

            // Stored only after mCurrentVersion and the offered version were checked as non-null,
            // so whetherShowUpgrade can compare both without null checks.
            mUpgradeInfo = info;

            // When update is "0", no extra broadcast is sent, but the finish broadcast below still
            // carries the negative result. "2" forces an upgrade, and any other value, null
            // included, sends only the badge broadcast, and only if mUpdateBadge is set.
            if ("0".equals(mUpgradeInfo.update)) {
                Logx.d("UpgradeManager", "info.getUpdate() == 0, dont need upgrade");
            } else if ("2".equals(mUpgradeInfo.update)) {
                Intent forcedUpateIntent = new Intent("com.renmetor.launcher.action.FORCE_UPGRADE");
                mContext.sendBroadcast(forcedUpateIntent);

                Logx.d("UpgradeManager", "ACTION_FORCE_UPGRADE");
            } else if (mUpdateBadge) {
                // Badge message for AboutActivity, with type 1 and count 1.
                Intent bintent = new Intent("android.intent.action.LETV_BADGE_MESSAGE.UPDATE");
                bintent.putExtra("packageName", mContext.getPackageName());
                bintent.putExtra("className", "com.renmetor.launcher.AboutActivity");
                bintent.putExtra("msgType", 1);
                bintent.putExtra("msgCount", 1);
                mContext.sendBroadcast(bintent);
                
                Logx.d("UpgradeManager", "ACTION_APP_BADGE_MESSAGE_UPDATE");
            }
        } else {
            Logx.d("UpgradeManager", "current version name bigger than server apk");
        }

        // check_result is the raw comparison value: negative means the server is newer, positive
        // means the installed version is newer. Its size varies: numeric parts give -1 or 1, while
        // "1.a" against "1.c" gives -2.
        Intent broadcastIntent = new Intent("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH");
        broadcastIntent.putExtra("check_result", contrast);
        mContext.sendBroadcast(broadcastIntent);

    }

    public VersionJson getUpgradeInfo() {
        return mUpgradeInfo;
    }

    /**
     * The shorter name is padded with "0" parts, so "1" equals "1.0" and "1.0.1" is above "1".
     * BigInteger keeps long digit runs from overflowing. Mixed parts compare as text, e.g. "2b"
     * against "2a" gives 1.
     */
    private static int compareVersionNames(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            if (sa.matches("\\d+") && sb.matches("\\d+")) {
                c = new BigInteger(sa).compareTo(new BigInteger(sb));
            } else {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * whether show red signal.
     */
    public void setUpdateBadge(boolean mUpdateBadge) {
        // Only affects checkVersion calls made after this one.
        this.mUpdateBadge = mUpdateBadge;
    }

    /**
     * latest need send   broadcast.
     */
    private void notifyLatest() {
        // Uses the same result 0 as an equal version, so receivers cannot tell "same version" from
        // "no usable offer".
        Intent broadcastIntent = new Intent("com.renmetor.launcher.action.UPGRADE_CHECK_FINISH");
        broadcastIntent.putExtra("check_result", 0);
        mContext.sendBroadcast(broadcastIntent);
    }

    /**
     * whether show red signal.true show red signal
     */
    public boolean whetherShowUpgrade() {
        // Returns false when no offer is stored. Otherwise it returns true unless the saved pair
        // matches the current and offered versions, ignoring case. Example: saved "1.0"/"1.2",
        // current "1.0" and offer "1.2" gives false; a new offer "1.3" gives true.
        boolean showRedSign = false;
        String pCurVer = "";
        String pNewVer = "";
        // Opens the same "upgrade_version" file that savePrefence writes, through the
        // application's static context rather than mContext.
        SharedPreferences preferences = T2LauncherApplication.mCon
                .getSharedPreferences("upgrade_version",
                        Context.MODE_PRIVATE);

        if (mUpgradeInfo != null) {
            if (preferences != null) {
                pCurVer = preferences.getString("current_version", "");
                pNewVer = preferences.getString("newest_version", "");
            }
            Logx.d("UpgradeManager", "cur/pCurVer is" + pCurVer + " / "
                    + mCurrentVersion);
            Logx.d("UpgradeManager", "newVer/pNewVer is" + pNewVer + " / "
                    + mUpgradeInfo.getVersion());

            if (pCurVer.compareToIgnoreCase(mCurrentVersion) == 0
                    && pNewVer.compareToIgnoreCase(mUpgradeInfo.getVersion()) == 0) {
                Logx.d("UpgradeManager", "whetherShowUpgrade return false");
            } else {
                showRedSign = true;
            }

        }
        return showRedSign;
    }

    /**
     * save upgrade information on upgrade.
     */
    public void savePrefence() {
        Logx.d("UpgradeManager", "savePrefence");

        SharedPreferences preferences = T2LauncherApplication.mCon
                .getSharedPreferences("upgrade_version",
                        Context.MODE_PRIVATE);
        if (preferences != null && preferences.edit() != null) {
            // The two keys are committed separately, and "newest_version" is written only when an
            // offer exists; otherwise the earlier saved value is kept.
            preferences.edit().putString("current_version", mCurrentVersion)
                    .commit();
            Logx.d("UpgradeManager", "savePrefence  cur version is "
                    + preferences.getString("current_version", "") + " / "
                    + mCurrentVersion);
            if (mUpgradeInfo != null)
                preferences.edit()
                        .putString("newest_version", mUpgradeInfo.version)
                        .commit();
        }
    }
}
