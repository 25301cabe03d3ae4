/*
 * Request type for video details that adds nothing to BaseReq's parameters.
 */
package com.altetro.video.search;

import com.altetro.jlibs.comm.BaseReq;

public class VideoDetailReq extends BaseReq {

}
