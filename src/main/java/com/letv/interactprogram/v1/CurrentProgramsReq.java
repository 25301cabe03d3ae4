/*
 * Request parameters for the current-programs call: the inherited alias and source parameters,
 * with optional search and timestamp parameters appended after them.
 */
package com.letv.interactprogram.v1;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CurrentProgramsReq extends InteractProgramReq {
    private Long timestamp = null;
    private boolean isSearch = false;

    public CurrentProgramsReq(List<String> aliasNames, Long timestamp, boolean isSearch) {
        super(aliasNames);
        this.timestamp = timestamp;
        this.isSearch = isSearch;
    }

    @Override
    public List<NameValuePair> genForm() {
        List<NameValuePair> nvPairs = super.genForm();
        // When isSearch is true, isSearch=1 is added; when it is false, the parameter is left out
        // rather than sent as 0.
        if (isSearch) {
            nvPairs.add(new BasicNameValuePair("isSearch", "1"));
        }

        // A null timestamp is omitted; otherwise its decimal text is sent, so 1500 becomes "1500".
        if (timestamp != null) {
            nvPairs.add(new BasicNameValuePair("timestamp", timestamp.toString()));
        }
        return nvPairs;
    }

    @Override public String toString() {
        return super.toString();
    }
}
