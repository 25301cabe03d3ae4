/*
 * Builds the form for a version-check request by adding to the parent's form the package name,
 * version and MAC passed to the constructor, plus two fixed values.
 */
package com.renmetor.lib.common.version;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionReq extends BaseReq {

    private final String packageName;
    private String version;
    private String mac;

    @Override
    public List<NameValuePair> genForm() {
        // Adds to the list the parent returns, so the parent's parameters come first and these
        // five follow in this order.
        List<NameValuePair> nvPairs = super.genForm();

        nvPairs.add(new BasicNameValuePair("package", packageName));
        nvPairs.add(new BasicNameValuePair("version", version));
        nvPairs.add(new BasicNameValuePair("model", "UI"));
        nvPairs.add(new BasicNameValuePair("type", "3rd"));
        nvPairs.add(new BasicNameValuePair("mac", mac));

        return nvPairs;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Logs only version and mac; packageName is left out.
        sb.append(String.format("version: %s, mac = %s", version, mac+""));
        return sb.toString();
    }

    public VersionReq(String packageName, String version, String mac) {
        super();
        this.packageName = packageName;
        this.version = version;
        this.mac = mac;
    }

}
