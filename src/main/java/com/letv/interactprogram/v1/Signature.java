package com.letv.interactprogram.v1;

import com.altetro.jlibs.utils.CharUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;

/**
 * Request signature of the interact-program API, sent as "Authorization: LETV accessKey sig".
 */
public class Signature {

    /**
     * Signs one request with HMAC-SHA1 under secretKey and returns the digest as 40 lowercase hex
     * characters. The signed text is five lines joined by "\n": the method, the URL path, the MD5
     * of the body ("" when body is null or empty), the Date header value, and the parameters
     * sorted by name (then value) as "name=value" joined by "&". For example GET /api/x with
     * source=2 and aliasNames=a signs "GET\n/api/x\n\n{date}\naliasNames=a&source=2". Returns
     * null when the platform lacks HMAC-SHA1.
     */
    public static String sign2(String secretKey, String method, String path, String body, String date, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append("\n");
        sb.append(path).append("\n");
        if (body != null && body.length() > 0) {
            sb.append(CharUtil.stringToMD5(body));
        }
        sb.append("\n");
        sb.append(date).append("\n");
        sb.append(joinSorted(params));

        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes("UTF-8"), "HmacSHA1"));
            byte[] digest = mac.doFinal(sb.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length << 1);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null or empty list gives "". A null value is written as "".
     */
    private static String joinSorted(List<NameValuePair> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair a, NameValuePair b) {
                int c = a.getName().compareTo(b.getName());
                if (c != 0) {
                    return c;
                }
                String va = a.getValue() != null ? a.getValue() : "";
                String vb = b.getValue() != null ? b.getValue() : "";
                return va.compareTo(vb);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : sorted) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(pair.getName()).append("=").append(pair.getValue() != null ? pair.getValue() : "");
        }
        return sb.toString();
    }
}
