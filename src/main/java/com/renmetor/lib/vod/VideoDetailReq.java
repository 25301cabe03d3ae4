/*
 * Adds nothing to BaseReq, so the request uses only its inherited behaviour.
 */
package com.renmetor.lib.vod;

import com.altetro.jlibs.comm.BaseReq;

public class VideoDetailReq extends BaseReq {
}
