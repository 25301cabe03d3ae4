/*
 * Stand-in for the TV platform API com.tvos.common.exception.TvCommonException: a plain
 * replacement, not the vendor's code.
 */
package com.tvos.common.exception;

/** Thrown when a TV platform call fails. */
public class TvCommonException extends Exception {
    private static final long serialVersionUID = 1L;

    public TvCommonException() {
        super();
    }

    public TvCommonException(String message) {
        super(message);
    }
}
