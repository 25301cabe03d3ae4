/*
 * Adds a Date header and, for GET requests, an Authorization header whose signature covers the
 * method, the URL path, the date and the form parameters. The client calls sign after building the
 * URL and then copies these headers onto the Volley request.
 */
package com.letv.interactprogram.v1;

import com.altetro.jlibs.comm.BaseReq;
import com.altetro.jlibs.comm.BaseSession;
import com.altetro.jlibs.utils.DateUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InteractProgramSession extends BaseSession {
    public InteractProgramSession(String api, BaseReq request) {
        super(api, request);
    }

    @Override
    public void sign() {
        super.sign();
        List<NameValuePair> headers = request.getHeaders();
        // One date string feeds both the header and the signature, so the two always match.
        String dateStr = DateUtil.getGMTString(new Date());
        headers.add(new BasicNameValuePair("Date", dateStr));
        try {
            URL url = new URL(queryURL());
            url.getPath();

            // For any method other than GET, no Authorization header is added.
            if (method.equals("GET")) {
                // genForm is called again here, so the signed parameters are whatever the request
                // object yields at signing time.
                String sig = Signature.sign2("YOUR_SECRET_KEY", method, url.getPath(), null, dateStr, request.genForm());
                headers.add(new BasicNameValuePair("Authorization", String.format("LETV %s %s", "YOUR_ACCESS_KEY", sig)));
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
