/*
 * Holds the version-check endpoint URL used by VersionManager4A.
 */
package com.letv.infrastructure.version;

public class VersionSession {
    public static String apiUrl = "http://api.hdtv.letv.com/iptv/api/apk/getUpgradeProfile.json";
}
