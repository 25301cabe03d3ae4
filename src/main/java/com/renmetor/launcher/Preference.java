/*
 * Lazily created singleton that forwards boot-completed and back-key-exit settings to
 * PreferenceHelper using the context set by init. init must be called first; until then every
 * getter and setter passes a null context.
 */
package com.renmetor.launcher;

import android.content.Context;

import com.renmetor.launcher.util.PreferenceHelper;

public class Preference {

    static Preference instance;

    Context mContext;

    public static Preference getInstance() {
        if (instance == null) {
            instance = new Preference();

        }

        return instance;
    }
    
    public void init(Context context) {
        mContext = context;
    }


    public void setBootCompleted(boolean auto) {
        PreferenceHelper.setBootStatus(mContext, auto);
    }

    public boolean getBootCompleted() {
        return PreferenceHelper.getBootStatus(mContext);
    }
        
    public boolean getBackKey2Exit(){
        return PreferenceHelper.getBackKeyToExit(mContext);
    }
        
    public void setBackKey2Exit(boolean is2Exit){
        PreferenceHelper.setBackKeyToExit(mContext, is2Exit);
    }
    
    /**
     * Converts a boolean to a switcher index, true to 1; indexToSwitch maps only 1 back to true,
     * so both 0 and 2 give false.
     */
    public static int switchToIndex(boolean value){
        return value?1:0;
    }
    
    public static boolean indexToSwitch(int index){
        return index==1;    
    }
    
}
