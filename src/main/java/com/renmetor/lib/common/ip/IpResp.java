/*
 * Empty subclass of BaseResp; it adds no fields or methods of its own.
 */
package com.renmetor.lib.common.ip;

import com.altetro.jlibs.comm.BaseResp;

public class IpResp extends BaseResp {
}
