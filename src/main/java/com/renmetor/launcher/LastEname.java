/*
 * Lazily created singleton that stores and reads the last channel ename in private shared
 * preferences. attach must run before setLast or getLast, since mPrefs stays null until then.
 */
package com.renmetor.launcher;

import android.content.Context;
import android.content.SharedPreferences;

public class LastEname {

    private static LastEname instance;

    private SharedPreferences mPrefs;

    public static LastEname getInstance() {
        if (instance == null) {
            instance = new LastEname();
        }
        return instance;
    }

    public void attach(Context ctx) {
        mPrefs = ctx.getSharedPreferences("channel", Context.MODE_PRIVATE);
    }

    public void setLast(String ename) {
        mPrefs.edit().putString("pref_key_current_channel_ename", ename).apply();
    }

    /**
     * Returns defaultEname when nothing has been saved yet.
     */
    public String getLast(String defaultEname) {
        return mPrefs.getString("pref_key_current_channel_ename", defaultEname);
    }

}
