/*
 * Collects the fields of one play report through write-only setters and serializes them in
 * toString as query-string style text. The action in ac decides the shape: only the time action
 * adds the pt breakpoint, so callers set ac and pt together for that case. No value is encoded or
 * checked, and keys are written in a fixed order.
 */
package com.renmetor.lib.entity;

public class PlayReportInfo {

    private String ver; //上报协议版本号
    private int p1; //平台id
    private int p2; //设备id
    private int p3; //子平台id
    private String ac; //上报动作, 为 time 时附带 pt
    private int err;
    private int ut;
    private String uid; //用户ID
    private String lc; //用户卡号
    private String auid; //用户账户的token
    private String uuid; //机器唯一ID
    private String cid; //站点ID
    private String pid; //栏目ID
    private String vid; //专辑ID
    private String vlen; //视频长度
    private String ch; //渠道ID
    private int ry;
    private int ty; //视频类型
    private String vt; //视频类型
    private String url; //页面地址
    private String ref; //来源页面地址
    private String pv;
    private String py;
    private String st;
    private String ilu;
    private String pcode;
    private int r;

    /**
     * Written out only when ac is time; for any other action it is kept but never emitted.
     */
    private int pt; //点播断点时间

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

    public void setAc(String ac) {
        this.ac = ac;
    }

    public void setErr(int err) {
        this.err = err;
    }

    public void setUt(int ut) {
        this.ut = ut;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public void setVlen(String vlen) {
        this.vlen = vlen;
    }

    public void setCh(String ch) {
        this.ch = ch;
    }

    public void setRy(int ry) {
        this.ry = ry;
    }

    public void setTy(int ty) {
        this.ty = ty;
    }

    public void setVt(String vt) {
        this.vt = vt;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public void setIlu(String ilu) {
        this.ilu = ilu;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    @Override
    public String toString() {
        // Every other field is written on each call even when unset: null strings become the text
        // null and unset ints become 0.
        StringBuilder sb = new StringBuilder();
        sb.append("ver=" + ver);
        sb.append("&p1=" + p1);
        sb.append("&p2=" + p2);
        sb.append("&p3=" + p3);
        sb.append("&ac=" + ac);

        sb.append("&err=" + err);
        // The null check comes first so a report with no action set skips pt instead of throwing.
        // With ac set to time and pt 120 the text reads ...&ac=time&err=0&pt=120&ut=0...; with ac
        // set to play it goes straight from err to ut.
        if(ac!=null&&ac.equals("time")){
            sb.append("&pt=" + pt);
        }
        sb.append("&ut=" + ut);
        sb.append("&uid=" + uid);
        sb.append("&lc=" + lc);
        sb.append("&auid=" + auid);
        sb.append("&uuid=" + uuid);
        sb.append("&cid=" + cid);
        sb.append("&pid=" + pid);
        sb.append("&vid=" + vid);
        sb.append("&vlen=" + vlen);
        sb.append("&ch=" + ch);
        sb.append("&ry=" + ry);
        sb.append("&ty=" + ty);

        sb.append("&vt=" + vt);
        sb.append("&url=" + url);
        sb.append("&ref=" + ref);

        sb.append("&pv=" + pv);
        sb.append("&py=" + py);
        sb.append("&st=" + st);

        // ilu, pcode and r close the text, so r is always the last key.
        sb.append("&ilu="+ ilu);
        sb.append("&pcode="+ pcode);
        sb.append("&r="+ r);

        return sb.toString();
    }
}
