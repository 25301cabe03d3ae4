/*
 * Holds the upgrade profile decoded from the version endpoint, read through the getters and
 * printed by toString.
 */
package com.letv.infrastructure.version;

import com.altetro.jlibs.MiscUtil;

public class VersionJson {
    public String packageName;
    public String version;
    public String note;
    public String update;
    public String url;

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getUpdate() {
        // Because of the concatenation, a null update comes back as the text "null" rather than as
        // null.
        return "" + update;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        String content = "packageName: " + packageName + "\r\n"
                + "version: " + version + "\r\n"
                + String.format("note: {%s}", note) + "\r\n"
                + "update: " + update + "\r\n"
                + "url: " + url + "\r\n";
        return MiscUtil.toString(getClass(), content);
    }
}
