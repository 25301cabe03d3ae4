/*
 * Status fields shared by both response types; isSuccessful treats errno 10000 as success and
 * needs errno to be present, otherwise it throws NullPointerException.
 */
package com.letv.interactprogram.v1;

public class InteractProgramJson {
    Integer errno;
    String errmsg;

    public boolean isSuccessful() {
        return errno.equals(10000);
    }
}
