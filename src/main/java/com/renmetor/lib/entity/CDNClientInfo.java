/*
 * Builds the query fragment for a CDN client report: the constructor takes platform and device
 * type from integer resources plus a uuid and the station, and toQuery renders them with a dash
 * for any null value.
 */
package com.renmetor.lib.entity;

import android.content.Context;

import com.renmetor.launcher.R;
import com.renmetor.lib.alibs.letv.ReportLogUtil;

public class CDNClientInfo {

    private int p1;
    private int p2;
    private String vid;
    private String station;
    private String liveid;
    private String uuid;

    public CDNClientInfo(Context context, long time,String station) {
        p1 = context.getResources().getInteger(R.integer.platform);
        p2 = context.getResources().getInteger(R.integer.deviceTYPE);
        // The uuid is the generated MAC text followed directly by the decimal time, with no
        // separator between them.
        uuid = ReportLogUtil.generateMac(context)+ Long.toString(time);
        this.station =station;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public String toQuery() {
        // Starts with & so the fragment can be appended to an existing query; ints are boxed by
        // getValue and so always print as their number.
        return "&p1=" + getValue(p1)
                + "&p2=" + getValue(p2)
                + "&uuid=" + getValue(uuid)
                + "&vid=" + getValue(vid)
                + "&liveid=" + getValue(liveid)
                + "&station=" + getValue(station);
    }

    static String getValue(Object value){
        return value==null?"-":value.toString();
    }
}
