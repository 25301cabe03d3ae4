/*
 * Receives a version-check result: an exception with null, or null with the decoded version.
 */
package com.letv.infrastructure.version;

public interface OnResponseVersion {
    void onResponseVersion(Exception e, VersionJson version);
}
