/*
 * Callback contract for asynchronous requests; every event carries the caller's request code.
 */
package com.renmetor.lib.alibs.http;

public interface HttpRequestCallback {
    void onCancel(int requestCode);

    void onStart(int requestCode);

    void onSuccess(int requestCode, String filePath, Object data);

    void onError(int requestCode, int errorCode);
}
