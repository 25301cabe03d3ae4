/*
 * Holds a version-check record in five public fields, with getters for four of them and a toString
 * that lists all five.
 */
package com.renmetor.lib.common.version;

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
        // Concatenating with "" turns a null update into the text "null" instead of returning
        // null.
        return update + "";
    }

    public String getUrl() {
        return url;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("packageName: ").append(packageName).append(", ");
        sb.append("version: ").append(version).append(", ");
        sb.append("note: ").append(note).append(", ");
        sb.append("update: ").append(update).append(", ");
        sb.append("url: ").append(url);

        return sb.toString();
    }
}
