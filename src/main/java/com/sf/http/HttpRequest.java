package com.sf.http;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request for HttpTask (or HttpPostTool.req): method, URL, headers, optional body and the
 * callback that gets the response.
 */
public class HttpRequest {

    public enum Method {
        GET, POST
    }

    public interface RequestCallback {
        void onResponse(HttpResponse response);
    }

    private final Method method;
    private final String url;
    private Map<String, String> headers;
    private RequestCallback callback;
    private String postData;

    public HttpRequest(Method method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * Takes a copy of the headers as they are now, so later changes to the caller's map (for
     * example JsonAPI's shared headers) do not reach a request already waiting to run.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers != null ? new HashMap<String, String>(headers) : null;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public String getPostData() {
        return postData;
    }

    public String getURL() {
        return url;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * The method name for HttpURLConnection.setRequestMethod, e.g. "GET".
     */
    public String getMethodString() {
        return method != null ? method.name() : null;
    }
}
