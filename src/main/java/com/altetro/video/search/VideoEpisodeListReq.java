/*
 * Episode list request whose form is exactly the parameters BaseReq generates.
 */
package com.altetro.video.search;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;

public class VideoEpisodeListReq extends BaseReq {

	@Override
	public List<NameValuePair> genForm() {
		return super.genForm();
	}

}
