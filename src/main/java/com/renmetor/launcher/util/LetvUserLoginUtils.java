/*
 * Reads the current account state from the platform AccountManager and the user id from a content
 * provider.
 */
package com.renmetor.launcher.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * 1、判断用户登录状况
 * 2、获取UID
 */
public class LetvUserLoginUtils {
    /**
     * 判断当前账号的登录状况
     *
     * @return 已登录:return true 未登录:return false
     */

    public static boolean isLogin(Context context) {

        // Logged in means at least one account of type com.letv exists and the first entry in the
        // array is not null.
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType("com.letv");
        if (accounts != null && accounts.length > 0
                && accounts[0] != null) {
            // 已登录
            return true;
        } else {
            // 未登录
            return false;
        }

    }

    /**
     * 获取当前账号UID,并返回
     */
    public static String returnUserId(Context context) {
        // Returns the uid column of the provider's first row. The result is null when the query
        // gives no cursor, no rows, or throws. The cursor is closed in every case.
        String uid = null;
        Uri uri = Uri.parse("content://com.letv.account.userinfo/com.letv");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("uid");
                uid = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uid;
    }

}
