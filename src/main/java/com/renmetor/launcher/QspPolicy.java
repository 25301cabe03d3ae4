/*
 * Decides whether ads are enabled from the app's delivery channel: init sets mHasAd when the
 * channel is one of the names in the static adList, and hasAd reports it. Before init is called,
 * or for any unlisted channel, hasAd returns false. Once set, the flag is never cleared.
 */
package com.renmetor.launcher;

import android.content.Context;

import com.renmetor.launcher.util.UmengUtil;

import java.util.ArrayList;
import java.util.List;

class QspPolicy {

    private static List<String> adList = new ArrayList<String>();

    private boolean mHasAd = false;

    static {
        adList.add("online");
        adList.add("website");
        adList.add("store-duohappy");
        adList.add("store-7po");
        adList.add("store-ijiatv");
        adList.add("store-boxmate");
        adList.add("store-cibn");
    }

    private static QspPolicy sInstance = null;

    public void init(Context ctx) {
        String chName = UmengUtil.getDeliverChannel(ctx);
        if (adList.contains(chName)) {
            mHasAd = true;
        }
    }

    public boolean hasAd() {
        return mHasAd;
    }

    static QspPolicy getInstance() {
        if (sInstance == null) {
            sInstance = new QspPolicy();
        }

        return sInstance;
    }
}
