/*
 * Base for web-service helpers. Each instance holds a base URL, which is Configure.API_URL plus a
 * path that defaults to "/andyblog.php" and is replaced by subclasses through setAPIPath. It sends
 * GET requests with a query string appended, or URL-encoded form POSTs, through a new client from
 * MySSLSocketFactory, and returns the raw response. The static postToURL instead builds a
 * multipart/form-data body by hand over HttpURLConnection, writing file parts then text fields,
 * and reads the whole reply into a string through getResponse and readStream.
 */
package com.fenrono.app.android.unit.webservice;

import android.content.Context;
import android.util.Log;

import com.fenrono.app.android.MySSLSocketFactory;
import com.fenrono.app.android.unit.Configure;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpTool {
    private String baseURL = Configure.API_URL + "/andyblog.php";

    /**
     * Subclasses call this in their constructor, so httpGet and post target the new path.
     */
    protected void setAPIPath(String apipath) {
        baseURL = Configure.API_URL + apipath;
    }

    /**
     * params is appended verbatim, so callers must supply the leading "?" and encode the values
     * themselves. Returns null when execute throws IOException.
     */
    protected HttpResponse httpGet(String params) {
        HttpResponse response = null;
        try {

            HttpClient client = MySSLSocketFactory.createMyHttpClient();

            StringBuilder url = new StringBuilder(this.baseURL);
            HttpGet get = new HttpGet(url + params);
            response = client.execute(get);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * The pairs are sent as a UTF-8 form body. As with httpGet, a failed execute yields null
     * rather than an exception.
     */
    protected HttpResponse post(ArrayList<NameValuePair> nameValuePairs) {
        HttpResponse response = null;
        try {

            HttpClient client = MySSLSocketFactory.createMyHttpClient();

            HttpPost post = new HttpPost(this.baseURL);
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            System.out.println("httppost:" + nameValuePairs.toString());
            response = client.execute(post);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The timeout for establishing connections, in milliseconds
     */
    private static int CONNECTION_TIMEOUT = 1000 * 60 * 1;
    /**
     * The default socket timeout in milliseconds
     */
    private static int SOCKET_TIMEOUT = 1000 * 60 * 1;
    private static boolean ENABLE_GZIP = true;
    private static boolean BYPASS_HTTPS = true;
    /**
     * The same boundary string appears in the Content-Type header and in every part delimiter; the
     * two must match for the server to split the parts.
     */
    final static String BOUNDARY = "*****";
    private static boolean NOCERT = true;

    /**
     * method with not only post text, but also file support
     *
     * @param activity activity need this
     * @param urlStr   url
     * @param nameVal  form field name/value pairs
     * @param files    form field name to file path
     * @return string response
     * @throws IOException on connection or file errors
     */
    public static String postToURL(Context activity, String urlStr,
                                   List<NameValuePair> nameVal, HashMap<String, String> files) throws IOException {

        HttpURLConnection conn = null;
        OutputStream out = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "multipart/form-data;"+"boundary="+BOUNDARY);
            out = new BufferedOutputStream(conn.getOutputStream());

            // Each file part is a delimiter line, a Content-Disposition line whose filename is the
            // full path taken from the map, a blank line, the raw bytes, and a CRLF.
            for (String key : files.keySet()) {
                out.write(("--" + BOUNDARY + "\r\n").getBytes());
                out.write(("Content-Disposition: form-data; name=\"" + key
                        + "\";" + "filename=\"" + files.get(key) + "\"" + "\r\n\r\n").getBytes());
                Log.d("TEST", "Uploading path: " + files.get(key));
                File file = new File(files.get(key));
                fis = new FileInputStream(file);

                // The whole file is loaded into one buffer sized by file.length() and then written
                // in 1024-byte slices. For example, a 2500-byte file is written as 1024, 1024 and
                // 452 bytes.
                int fileLen = (int) file.length();
                int perLen = 1024;
                byte[] fbuff = new byte[fileLen];
                fis.read(fbuff);
                fis.close();
                // write the file content in chunks
                for (int i = 0; i < fileLen; i += perLen) {
                    if ((fileLen - i) >= perLen)
                        out.write(fbuff, i, perLen);
                    else
                        out.write(fbuff, i, fileLen - i);
                }
                out.write("\r\n".getBytes());
            }

            // Text fields follow all file parts, and each value is encoded with the platform
            // default charset.
            for (NameValuePair p : nameVal) {
                out.write(("--" + BOUNDARY + "\r\n").getBytes());
                out.write(("Content-Disposition: form-data; name=\"" + p.getName() + "\"" + "\r\n\r\n").getBytes());
                out.write(p.getValue().getBytes());
                out.write("\r\n".getBytes());
            }
            // The trailing "--" after the boundary marks the end of the body. The flush must
            // happen before getResponse, which is what sends the request and waits for the reply.
            out.write(("--" + BOUNDARY + "--" + "\r\n").getBytes());
            out.flush();
            bos = getResponse(conn);
            // readStream returns null on any read error, which is turned into an IOException here.
            if (bos == null) throw new IOException("Failed to read response");
            // Each file stream is already closed inside the loop, so fis is cleared to stop the
            // finally block from closing it again.
            fis = null;
            String json = bos.toString();
            if (json == null) json = "";
            return json;
        } finally {
            if (out != null) {
                out.close();
            }

            if (fis != null) {
                fis.close();
            }
            if (bos != null) {

                bos.close();
            }
        }
    }

    /**
     * Reads one byte at a time until end of stream. Any exception is swallowed and reported as
     * null instead of being propagated.
     */
    protected static ByteArrayOutputStream readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * getInputStream throws IOException for error HTTP statuses, and that propagates to the
     * caller. The stream is closed in all cases.
     */
    protected static ByteArrayOutputStream getResponse(
            HttpURLConnection connection) throws IOException {
        InputStream is = null;
        try {
            is = new BufferedInputStream(connection.getInputStream());
            return readStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
}
