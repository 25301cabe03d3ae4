/*
 * Stand-in for LeanCloud's AVException: a small working replacement, not the vendor's code.
 */
package com.avos.avoscloud;

/** A failed LeanCloud call: the server's error code, or the HTTP status, with its message. */
public class AVException extends Exception {
    private final int mCode;

    public AVException(int code, String message) {
        super(message);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
