package com.sf.http;

/**
 * Status code and body of a finished HttpRequest, with the request's callback. The no-argument
 * form stands for "no response" (code 0). The body is never null: a missing body is "".
 */
public class HttpResponse {

    private final int responseCode;
    private final String response;
    private final HttpRequest.RequestCallback callback;

    public HttpResponse() {
        this(0, "", null);
    }

    public HttpResponse(int responseCode, String response, HttpRequest.RequestCallback callback) {
        this.responseCode = responseCode;
        this.response = response != null ? response : "";
        this.callback = callback;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }

    public HttpRequest.RequestCallback getCallback() {
        return callback;
    }
}
