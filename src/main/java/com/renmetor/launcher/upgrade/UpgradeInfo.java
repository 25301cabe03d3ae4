/*
 * Holds the details of an available upgrade in public fields. Getters read them, and toString
 * joins them into a single key=value string separated by ampersands.
 */
package com.renmetor.launcher.upgrade;

public class UpgradeInfo {
    public String version;
    public String note;
    public String update;
    public String packageName;
    public String url;

    public String getVersion() {
        return version;
    }

    public String getNote() {
        return note;
    }

    public String getUpdate() {
        // Concatenating with an empty string turns a null update into the text "null", so this
        // getter never returns null.
        return "" + update;
    }

    public String getUrl() {
        return url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Fields are appended in a fixed order, and any null field appears as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append("packageName=");
        builder.append(packageName);
        builder.append("&version=");
        builder.append(version);
        builder.append("&note=");
        builder.append(note);
        builder.append("&update=");
        builder.append(update);
        builder.append("&url=");
        builder.append(url);
        return builder.toString();
    }

}
