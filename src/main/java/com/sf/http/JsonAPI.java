/*
 * Sends GET and POST requests through HttpRequest and HttpTask using one shared header map, then
 * parses each response body into a JSONObject that goes to the caller's JsonCallback. The static
 * instance owns the headers, so a value added with addHeader goes out with every later request
 * from it until it is removed. getNewInstance swaps in a fresh instance that holds only the two
 * default headers. A body that is not valid JSON reaches the callback as an empty object, together
 * with the response code.
 */
package com.sf.http;

import com.fenrono.app.android.unit.AppLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAPI {
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Built when the class loads; getInstance returns whichever instance getNewInstance last
     * stored.
     */
    private static JsonAPI ourInstance = new JsonAPI();
    public static JsonAPI getInstance() {
        return ourInstance;
    }
    public static JsonAPI getNewInstance() {
        // Objects that still hold the old instance keep using its headers.
        ourInstance = new JsonAPI();
        return ourInstance;
    }
    private JsonAPI() {
        // set default header here
        headers.put("Accept", "application/json");
        headers.put("App-Name", "AWC618");
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void removeHeader(String key) {
        headers.remove(key);
    }

    public void get(String url, final JsonCallback jsonCallback) {
        HttpRequest http = new HttpRequest(HttpRequest.Method.GET, url);
        http.setHeaders(headers);
        http.setCallback(callbackForJsonCallback(jsonCallback));
        new HttpTask().execute(http);
    }

    public void post(String url, JSONObject jsonObject, final JsonCallback jsonCallback) {
        HttpRequest http = new HttpRequest(HttpRequest.Method.POST, url);
        http.setHeaders(headers);
        http.setCallback(callbackForJsonCallback(jsonCallback));
        // The object is sent as its JSON text.
        http.setPostData(jsonObject.toString());
        new HttpTask().execute(http);
    }

    //#### For String type post data
    public void post(String url, String postData, final JsonCallback jsonCallback) {
        AppLog.d("#### "+postData);
        HttpRequest http = new HttpRequest(HttpRequest.Method.POST, url);
        http.setHeaders(headers);
        http.setCallback(callbackForJsonCallback(jsonCallback));
        http.setPostData(postData);
        new HttpTask().execute(http);
    }

    private HttpRequest.RequestCallback callbackForJsonCallback(final JsonCallback jsonCallback) {
        return new HttpRequest.RequestCallback() {
            @Override
            public void onResponse(HttpResponse response) {
                JSONObject json;
                try {
                    AppLog.d(response.getResponse());
                    json = new JSONObject(response.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable text becomes an empty object instead of an error, so the
                    // callback still receives the response code.
                    json = new JSONObject();
                }
                jsonCallback.onResponse(response.getResponseCode(), json);
            }
        };
    }

    public static interface JsonCallback {
        void onResponse(int responseCode, JSONObject responseJson);
    }
}
