/*
 * Base parameters shared by both calls: alias names joined by commas and a fixed source value,
 * appended to the form from BaseReq. Subclasses call this first and then add their own parameters
 * after it.
 */
package com.letv.interactprogram.v1;

import com.altetro.jlibs.comm.BaseReq;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InteractProgramReq extends BaseReq {

    protected List<String> aliasNames;

    public InteractProgramReq(List<String> aliasNames) {
        this.aliasNames = aliasNames;
    }

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();

        StringBuilder sb = new StringBuilder();

        //仅在aliasNames非空时添加该参数
        if(!aliasNames.isEmpty()){
            sb.append(aliasNames.get(0));
            for (int i=1; i<aliasNames.size(); ++i) {
                sb.append(",").append(aliasNames.get(i));
            }

            nvPairs.add(new BasicNameValuePair("aliasNames", sb.toString()));
        }
        // source is always sent as "2", even when no alias names are given.
        nvPairs.add(new BasicNameValuePair("source", Integer.toString(2)));
        return nvPairs;
    }
}
