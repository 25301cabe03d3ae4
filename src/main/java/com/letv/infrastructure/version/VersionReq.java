/*
 * Describes a version-check query built from a package name, a version name and a MAC address, all
 * fixed at construction.
 */
package com.letv.infrastructure.version;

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
        // Appends five pairs after the base form: package, version and mac come from the
        // constructor, while model "UI" and type "3rd" are always the same.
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
        return String.format("version: %s, mac = %s", version, "" + mac);
    }

    public VersionReq(String packageName, String version, String mac) {
        this.packageName = packageName;
        this.version = version;
        this.mac = mac;
    }
}
