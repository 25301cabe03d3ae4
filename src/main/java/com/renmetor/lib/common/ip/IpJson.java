/*
 * Plain data holder with a single public city field and no behavior of its own.
 */
package com.renmetor.lib.common.ip;

public class IpJson {
    public String city;
}
