package com.nortator.tvos.appstore.ranklistsdk.application.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.nortator.tvos.appstore.ranklistsdk.StoreConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求
 * <p>
 * Built by {@link Builder}, then {@link #start()} runs it on its own thread. The reply body is
 * read as UTF-8 and parsed by Gson into {@link IResponse} of the model type; the listener is
 * called on the main thread with the raw body, or with an error text.
 */
public class IRequest<T> {

    /**
     * 请求方式. GET and DELETE send the parameters in the query string, POST and PUT as a form
     * body.
     */
    public enum RequestMethod {
        GET, POST, PUT, DELETE
    }

    /**
     * 请求协议, which decides the scheme the URL is sent with.
     */
    public enum RequestProtocol {
        HTTP, HTTPS
    }

    private static final int TIMEOUT = 15000;

    private RequestMethod requestMethod = RequestMethod.GET;
    private RequestProtocol requestProtocol = RequestProtocol.HTTP;
    private String urlString;
    private int retryNumber;
    private Type modelType;
    private boolean useCustomRules;
    private Object tag;
    private Map<String, String> paramsMap;

    private OnNetworkCompleteListener<T> onNetworkCompleteListener;
    private volatile IResponse<T> responseObject;

    private IRequest() {
    }

    public void setOnNetworkCompleteListener(OnNetworkCompleteListener<T> listener) {
        this.onNetworkCompleteListener = listener;
    }

    /**
     * The parsed reply, set before onNetworkCompleteSuccess is called. Null before that and
     * after a failure.
     */
    public IResponse<T> getResponseObject() {
        return responseObject;
    }

    public Object getTag() {
        return tag;
    }

    public String getUrlString() {
        return urlString;
    }

    /**
     * Sends the request on a new thread. A failed attempt is tried again up to retryNumber times
     * before the listener hears of the failure.
     */
    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("IRequest") {
            @Override
            public void run() {
                String error = null;
                String body = null;
                for (int attempt = 0; attempt <= retryNumber; attempt++) {
                    try {
                        body = execute();
                        parse(body);
                        error = null;
                        break;
                    } catch (Exception e) {
                        responseObject = null;
                        error = e.toString();
                        if (StoreConfig.debug) {
                            e.printStackTrace();
                        }
                    }
                }
                final String result = body;
                final String failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onNetworkCompleteListener == null) {
                            return;
                        }
                        if (failure == null) {
                            onNetworkCompleteListener.onNetworkCompleteSuccess(IRequest.this, result);
                        } else {
                            onNetworkCompleteListener.onNetworkCompleteFailed(IRequest.this, failure);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Fills responseObject from the body. With the custom rules a reply whose own status is not
     * success counts as a failure, even when the HTTP status was 200.
     */
    private void parse(String body) throws IOException {
        if (modelType == null) {
            return;
        }
        IResponse<T> response = new Gson().fromJson(body, modelType);
        if (response == null) {
            throw new IOException("empty reply");
        }
        if (useCustomRules && !response.isSuccess()) {
            throw new IOException("status " + response.getStatus() + " " + response.getMessage());
        }
        responseObject = response;
    }

    private String execute() throws IOException {
        String params = encodeParams();
        String url = applyProtocol(urlString);
        boolean inBody = requestMethod == RequestMethod.POST || requestMethod == RequestMethod.PUT;
        if (!inBody && params.length() > 0) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + params;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(requestMethod.name());
            if (inBody) {
                byte[] data = params.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(data.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] bytes = new byte[4096];
                int n;
                while ((n = in.read(bytes)) != -1) {
                    buffer.write(bytes, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private String applyProtocol(String url) {
        if (requestProtocol == RequestProtocol.HTTPS && url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        if (requestProtocol == RequestProtocol.HTTP && url.startsWith("https://")) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        if (paramsMap != null) {
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /**
     * 请求构建器
     */
    public static class Builder<T> {

        private final IRequest<T> request = new IRequest<T>();

        public Builder<T> setRequestMethod(RequestMethod requestMethod) {
            request.requestMethod = requestMethod;
            return this;
        }

        public Builder<T> setRequestProtocol(RequestProtocol requestProtocol) {
            request.requestProtocol = requestProtocol;
            return this;
        }

        public Builder<T> setUrlString(String urlString) {
            request.urlString = urlString;
            return this;
        }

        /**
         * How many times a failed request is sent again.
         */
        public Builder<T> setRetryNumber(int retryNumber) {
            request.retryNumber = retryNumber;
            return this;
        }

        /**
         * The full type of the reply, IResponse of the model, as a Gson TypeToken gives it.
         */
        public Builder<T> setModelType(Type modelType) {
            request.modelType = modelType;
            return this;
        }

        /**
         * True: success also needs the status inside the reply to be success.
         */
        public Builder<T> setUseCustomRules(boolean useCustomRules) {
            request.useCustomRules = useCustomRules;
            return this;
        }

        public Builder<T> setTag(Object tag) {
            request.tag = tag;
            return this;
        }

        public Builder<T> setParamsMap(Map<String, String> paramsMap) {
            request.paramsMap = paramsMap;
            return this;
        }

        public IRequest<T> create() {
            return request;
        }
    }
}
