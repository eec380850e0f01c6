/*
 * A single shared HTTP gateway for the app. Callers reach it through getInstance and pick a path
 * builder: get and post prefix the API base URL with /v2/, getStandard and postStandard use a bare
 * slash, and ajax uses the web-service base URL. The builders hand off to myGet and myPost, which
 * send through JsonAPI and forward each response to the handler's onSuccess. ajax and
 * postJsonResult use the loopj client field instead. The Ajax task is a separate form-POST path
 * that runs on its own short-lived HttpClient.
 */
package com.fenrono.app.android.webservice;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrono.app.android.MySSLSocketFactory;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.utils.CommonUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sf.http.JsonAPI;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.scheme.PlainSocketFactory;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.entity.BufferedHttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

/**
 * API服務，負責所有http實體
 */
public class ApiService {
    /**
     * The loopj client shared by all callers of the instance. Headers added to it stay on it and
     * go with every later request it sends.
     */
    public AsyncHttpClient client;
    /**
     * Singleton set by getInstance.
     */
    private static ApiService instance;
    /**
     * Protocol list that patch enables on SSL sockets.
     */
    private static final String[] TLS_V1213 = { "TLSv1.2", "TLSv1.3" };

    /**
     * 初始化
     */
    public ApiService() {

        // Plain HTTP is registered on port 80 and HTTPS on 443 with the library's default SSL
        // factory, and the client is built on this registry.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", getFixedSocketFactory(), 443));

        if (client == null) {
            client = new AsyncHttpClient(schemeRegistry);
        }
        // The user agent, the SSL factory and the three default headers are set once here and
        // apply to every loopj request from this client.
        client.setUserAgent("chrome android phone");
        SSLSocketFactory socketFactory = getFixedSocketFactory();
        client.setSSLSocketFactory(socketFactory);
        client.addHeader("App-Name", "ClubApp");
        client.addHeader("Device-OS", "Android");
        client.addHeader("Host", "www.clubapp.example");

    }
    /**
     * Returns the http-client library's default SSL socket factory. It is used both for the scheme
     * registry and for the client.
     */
    public static SSLSocketFactory getFixedSocketFactory() {
        return SSLSocketFactory.getSocketFactory();
    }

    /**
     * Limits an SSL socket to the two protocols in TLS_V1213 and returns the same socket. Any
     * other socket type is returned as is.
     */
    private Socket patch(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_V1213);
        }
        return socket;
    }

    /**
     * 根據call以post或get送出
     */
    public void ajax(String call, String path, RequestParams params, JsonHttpResponseHandler responseHandler) {

        // No separator is added: path member.php becomes WEB_SERVICE_URL followed directly by
        // member.php.
        path =   Configure.WEB_SERVICE_URL+path;
        // These headers go onto the shared client, so they also remain for later requests sent
        // through it.
        client.addHeader("Content-Type", "application/json; charset=utf-8");
        client.addHeader("UserName","YOUR_API_USERNAME");
        client.addHeader("Password","YOUR_API_PASSWORD");
        // Any value other than post, in any letter case, falls through to GET.
        if (call.equalsIgnoreCase("post")) {
            client.post(path, params, responseHandler);
        }else{
            client.get(path, params, responseHandler);
        }
    }

    /**
     * get
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void get(String url,
                    RequestParams params,
                    JsonHttpResponseHandler responseHandler) {
        // For example, url emoji becomes API_URL + /v2/emoji. Sending goes through getResult and
        // myGet, not through the loopj client.
        String path = Configure.API_URL + "/v2/" +url;

        getResult(path, params, responseHandler);
    }

    /**
     * post
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void post(String url, RequestParams params,
                     JsonHttpResponseHandler responseHandler) {
        // Builds API_URL + /v2/ + url and sends it through postResult and myPost.
        String path = Configure.API_URL + "/v2/" + url;

        postResult(path, params, responseHandler);
    }

    /**
     * get
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void getStandard(String url,
                    RequestParams params,
                    JsonHttpResponseHandler responseHandler) {
        // Leaves out the /v2 segment, so info.php becomes API_URL + /info.php.
        String path = Configure.API_URL + "/" +url;
        AppLog.d("### url : "+path);
        getResult(path, params, responseHandler);
    }

    /**
     * post
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void postStandard(String url, RequestParams params,
                     JsonHttpResponseHandler responseHandler) {
        // Same prefixing as getStandard, followed by a POST through postResult.
        String path = Configure.API_URL + "/" + url;
        AppLog.d("### url : "+path);
        postResult(path, params, responseHandler);
    }

    /**
     * get
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void getResult(String url,
                          RequestParams params,
                          JsonHttpResponseHandler responseHandler) {
        // Delegates to myGet, so the URL must already be complete.
        myGet(url, params, responseHandler);
    }

    /**
     * post
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void postResult(String url, RequestParams params,
                           JsonHttpResponseHandler responseHandler) {

        // Delegates to myPost with the URL exactly as given.
        myPost(url, params, responseHandler);
    }

    /**
     * post(json)
     *
     * @param url
     * @param params
     * @param responseHandler
     */
    public void postJsonResult(Context context, String url, StringEntity params,
                               AsyncHttpResponseHandler responseHandler) {

        // Posts the entity through the loopj client with the application/json MIME type.
        client.post(context, url, params, ContentType.APPLICATION_JSON.getMimeType(), responseHandler);
    }

    /**
     * 實體物件
     *
     * @return
     */
    public static ApiService getInstance() {
        // Created on the first call and reused afterwards, so the constructor's client setup runs
        // once.
        if (instance == null) {
            instance = new ApiService();
        }
        return instance;
    }

    /**
     * 結果回調
     *
     * @param <T>
     */

    public interface ApiResult<T> {
        /**
         * @param t:
         *            Generic result type
         */
        public void onSuccess(T t);

        /**
         * @param msg:
         *            Error message
         */
        public void onFail(String msg);
    }

    /**
     * AsyncTask that posts params as a URL-encoded form in the background, then hands the body to
     * the handler in onPostExecute.
     */
    class Ajax extends AsyncTask<String, Void, HttpResponse> {

        public RequestParams params;
        public JsonHttpResponseHandler responseHandler;

        public Ajax(JsonHttpResponseHandler responseHandler,
                    RequestParams params) {
            this.responseHandler = responseHandler;
            this.params = params;
        }

        @Override
        protected HttpResponse doInBackground(String... url) {
            HttpResponse response = null;
            HttpClient httpclient = null;
            try {

                // A new client is made for each request and is shut down in the finally block
                // whatever the outcome.
                httpclient = MySSLSocketFactory.createMyHttpClient();

                HttpPost httppost = new HttpPost(url[0]);

                httppost.addHeader("App-Name", "ClubApp");
                httppost.addHeader("App-Version", CommonUtils.getAppVersionName());
                httppost.addHeader("Device-OS", "android");
                httppost.addHeader("UserName","YOUR_API_USERNAME");
                httppost.addHeader("Password","YOUR_API_PASSWORD");
                client.addHeader("App-Name", "ClubApp");
                httppost.addHeader("Content-Type", "application/x-www-form-urlencoded");
                httppost.addHeader("Host", "www.clubapp.example");
                AppLog.d("### "+params);
                if (params != null) {

                    List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>(2);
                    // Splits params.toString() ("k1=v1&k2=v2") into fields. Each field must
                    // contain '='. A value that itself contains '=' is kept whole.
                    Pattern pattern = Pattern.compile("\\&");
                    // Example: params a=1&b=x=y give the pairs (a, 1) and (b, x=y).
                    String[] p = pattern.split(params.toString());
                    for(int i = 0 ; i < p.length ; i ++)
                    {
                        list.add(new BasicNameValuePair(p[i].split("\\=", 2)[0], p[i].split("\\=", 2)[1]));
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(list));
                    httppost.expectContinue();

                }
                AppLog.d("## execute");
                response = httpclient.execute(httppost);
                if (response.getEntity() != null) {
                    // The body is buffered in memory before the connection manager shuts down in
                    // finally, so onPostExecute can still read it afterwards.
                    response.setEntity(new BufferedHttpEntity(response.getEntity()));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            super.onPostExecute(result);
            try {
                StringBuilder sb = new StringBuilder();
                // A null result throws here. The catch below passes it to the handler's
                // onFailure.
                HttpEntity resEntity = result.getEntity();
                InputStream stream = resEntity.getContent();
                String inputLine = null;

                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(stream));
                // Lines are joined without separators, so line breaks in the body are dropped.
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                AppLog.d("hihi");
                AppLog.d(sb.toString());

                // The whole body goes to the String overload of onSuccess, together with the real
                // status code and headers.
                responseHandler.onSuccess(result.getStatusLine().getStatusCode(), result.getAllHeaders(), sb.toString());

            } catch (Exception e) {
                e.printStackTrace();
                // The failure is reported with status 0 and no headers.
                responseHandler.onFailure(0, null, e.toString(), e);
            }
        }
    }

    public void myPost(String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {

        // Sent through a JsonAPI obtained with getNewInstance, with no username or password
        // headers added on this path. Example: params at=app_config produce ?at=app_config, and
        // once the leading ? is dropped the body is at=app_config.
        JsonAPI myClient = JsonAPI.getNewInstance();
        // The encoded query without its leading "?" is the form body.
        myClient.post(url, AsyncHttpClient.getUrlWithQueryString(false, "", params).replaceFirst("^\\?", ""), new JsonAPI.JsonCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject json) {
                AppLog.d("## status code : " + statusCode);
                AppLog.d("## JSONObject : " + json.toString());
                // Each callback reaches onSuccess with an empty header array and the status code
                // passed through, so callers judge the result by the body.
                Header[] headers = new Header[0];
                responseHandler.onSuccess(statusCode,headers, json );
            }
        });
    }

    public void myGet(String url, RequestParams params, final JsonHttpResponseHandler responseHandler) {

        // Headers are added to the JsonAPI from getInstance on every call, before the request is
        // sent.
        JsonAPI myClient = JsonAPI.getInstance();
        myClient.addHeader("Username","YOUR_API_USERNAME");
        myClient.addHeader("Password","YOUR_API_PASSWORD");
        myClient.addHeader("content-type","application/json");
        // params may be null (e.g. emoji request); send an empty query then
        String query = params != null ? params.toString() : "";
        // query only feeds this log line. The request below builds its own query string from
        // params.
        AppLog.d("##");AppLog.d(url);AppLog.d(query);
        // With an empty query the URL is sent without a "?".
        myClient.get(AsyncHttpClient.getUrlWithQueryString(false, url, params), new JsonAPI.JsonCallback() {
            @Override
            public void onResponse(int statusCode, JSONObject json) {
                Header[] headers = new Header[0];
                responseHandler.onSuccess(statusCode,headers, json );
            }
        });
    }
}
