/*
 * Performs one HttpRequest on a background thread with HttpURLConnection and hands the resulting
 * HttpResponse to that request's callback on the main thread. doInBackground copies the method and
 * headers and writes any post body as UTF-8. It then reads the success or error stream through
 * readStream. The callback travels inside the HttpResponse, so onPostExecute can find it. Any
 * exception becomes a code-0 response, and an opened connection is disconnected in the finally
 * block.
 */
package com.sf.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs an HttpRequest in the background and hands the HttpResponse to the request's callback on
 * the main thread. The callback is called in every case: when the server cannot be reached it
 * gets code 0 and an empty body.
 */
public class HttpTask extends AsyncTask<HttpRequest, Void, HttpResponse> {

    private static final String TAG = "HttpTask";
    /**
     * Milliseconds, used for both connecting and waiting on reads.
     */
    private static final int TIMEOUT = 10000;

    @Override
    protected HttpResponse doInBackground(HttpRequest... params) {
        // Only the first request runs. With no request, the result has no callback, so nothing is
        // notified.
        HttpRequest req = params != null && params.length > 0 ? params[0] : null;
        if (req == null) {
            return new HttpResponse();
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(req.getURL()).openConnection();
            con.setRequestMethod(req.getMethodString());
            if (req.getHeaders() != null) {
                for (Map.Entry<String, String> header : req.getHeaders().entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);

            // The body must be written before getResponseCode, which sends the request. Output is
            // switched on only when a body exists.
            if (req.getPostData() != null) {
                con.setDoOutput(true);
                OutputStream out = con.getOutputStream();
                try {
                    out.write(req.getPostData().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }

            int code = con.getResponseCode();
            // Codes 200 to 399 read the normal stream and all others read the error stream,
            // because getInputStream throws for error codes. For example, a 404 reads
            // getErrorStream, which may be null and then gives "".
            String body = readStream(code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST
                    ? con.getInputStream() : con.getErrorStream());
            Log.v(TAG, "Response code:" + code);
            return new HttpResponse(code, body, req.getCallback());
        } catch (Exception e) {
            Log.v(TAG, "Request failed: " + req.getURL() + " " + e);
            return new HttpResponse(0, "", req.getCallback());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(HttpResponse resp) {
        if (resp != null && resp.getCallback() != null) {
            resp.getCallback().onResponse(resp);
        }
    }

    private static String readStream(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding once at the end keeps a UTF-8 character split across two 8192-byte chunks
            // intact.
            return buffer.toString("UTF-8");
        } finally {
            is.close();
        }
    }
}
