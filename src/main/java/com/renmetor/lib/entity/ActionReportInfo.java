/*
 * Collects the fields of one action report through write-only setters and turns them into
 * query-string style text in toString, which is the only way the values are read back out. Callers
 * fill in whichever fields apply, in any order, then call toString once the report is complete.
 */
package com.renmetor.lib.entity;

public class ActionReportInfo {
    private String ver;
    private int p1;
    private int p2;
    private int p3;
    private String acode;
    private String cid;
    private String pid;
    private String vid;
    private String uid;
    private String uuid;
    private String lc;
    private String ch;
    private int r;
    private String pcode;
    private String ap;
    private String auid;
    private int ar;
    private String ilu;
    private String curUrl;

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public void setP3(int p3) {
        this.p3 = p3;
    }

    public void setAcode(String acode) {
        this.acode = acode;
    }

    public void setAp(String ap) {
        this.ap = ap;
    }

    public void setAr(int ar) {
        this.ar = ar;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public void setIlu(String ilu) {
        this.ilu = ilu;
    }

    public void setCurUrl(String curUrl) {
        this.curUrl = curUrl;
    }

    public void setR(int r) {
        this.r = r;
    }

    @Override
    public String toString() {
        // Keys come out in a fixed order that differs from field order (ap and ar follow acode),
        // and curUrl is written under the key cur_url. Values are not encoded, unset strings print
        // as null and unset ints as 0; with only ver set to 1 the text starts
        // ver=1&p1=0&p2=0&p3=0&acode=null.
        return "ver=" + ver
                + "&p1=" + p1
                + "&p2=" + p2
                + "&p3=" + p3
                + "&acode=" + acode
                + "&ap=" + ap
                + "&ar=" + ar
                + "&cid=" + cid
                + "&pid=" + pid
                + "&vid=" + vid
                + "&uid=" + uid
                + "&uuid=" + uuid
                + "&lc=" + lc
                + "&cur_url=" + curUrl
                + "&ch=" + ch
                + "&pcode=" + pcode
                + "&auid=" + auid
                + "&ilu=" + ilu
                + "&r=" + r;
    }
}
