package com.letv.interactprogram.v1;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * GET request of the interact-program API. It sends the headers the session produced when it
 * signed (Date and Authorization), and it carries its own priority, which Volley reads through
 * getPriority when it orders the queue.
 */
public class InteractProgramRequest extends StringRequest {

    private final Map<String, String> mHeaders = new HashMap<String, String>();

    private Priority mPriority = Priority.NORMAL;

    public InteractProgramRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    /**
     * Copies the given headers; a later header with the same name replaces an earlier one. A null
     * list leaves the headers as they are.
     */
    public void setHeaders(List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair pair : headers) {
                mHeaders.put(pair.getName(), pair.getValue());
            }
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }
}
