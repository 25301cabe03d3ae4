/*
 * Stand-in for RootTools' com.stericson.RootTools.exceptions.RootDeniedException, not the
 * vendor's code.
 */
package com.stericson.RootTools.exceptions;

/** Root access was asked for but is not available. */
public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
