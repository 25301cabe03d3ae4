/*
 * Sends exactly the parent's form: genForm is overridden but adds no parameters of its own.
 */
package com.renmetor.lib.vod;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;

public class VideoEpisodeListReq extends BaseReq {

    @Override
    public List<NameValuePair> genForm() {
        return super.genForm();
    }
}
