package com.renmetor.lib.entity;

/**
 * Parameters of one environment report. toString turns them into a query string, with values
 * appended as they are and no URL encoding.
 */
public class EnvReportInfo {
    private int p1;
    private int p2;
    private int p3;
    private String lc;
    private String uuid;
    private String ip;
    private String mac;
    private String nt;
    private String os;
    private String osv;
    private String app;
    private String bd;
    private String xh;
    private String ro;
    private String br;
    private int r;

    public void setP1(int p1) {
        this.p1 = p1;
    }

    public void setP2(int p2) {
        this.p2 = p2;
    }

    public void setP3(int p3) {
        this.p3 = p3;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setNt(String nt) {
        this.nt = nt;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setBd(String bd) {
        this.bd = bd;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public void setRo(String ro) {
        this.ro = ro;
    }

    public void setBr(String br) {
        this.br = br;
    }

    public void setR(int r) {
        this.r = r;
    }

    /**
     * Keys go out in this fixed order and match the field names. Unset strings print as the text
     * null and unset ints as 0.
     */
    @Override
    public String toString() {
        return "p1=" + p1
                + "&p2=" + p2
                + "&p3=" + p3
                + "&lc=" + lc
                + "&uuid=" + uuid
                + "&ip=" + ip
                + "&mac=" + mac
                + "&nt=" + nt
                + "&os=" + os
                + "&osv=" + osv
                + "&app=" + app
                + "&bd=" + bd
                + "&xh=" + xh
                + "&ro=" + ro
                + "&br=" + br
                + "&r=" + r;
    }
}
