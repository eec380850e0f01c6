/*
 * Sends POST requests to the web service in three ways: a JSON body over HttpURLConnection
 * (postURLConnect, then req), a JSON body through the HttpClient from MySSLSocketFactory (post),
 * and a form-encoded body to register.php (post_php). postURLConnect puts its headers on the
 * shared JsonAPI instance, copies them into an HttpRequest and passes that to req. req opens the
 * connection, writes the body, reads the success or error body into one string and wraps it with
 * the status code. Each call blocks until the reply is read, and errors are printed instead of
 * thrown, so callers get null or an empty HttpResponse.
 */
package com.fenrono.app.android.webservice;

import android.util.Log;

import com.fenrono.app.android.MySSLSocketFactory;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.utils.CommonUtils;
import com.sf.http.HttpRequest;
import com.sf.http.HttpResponse;
import com.sf.http.JsonAPI;
import com.sf.http.TLSSocketFactory;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostTool {

	public HttpPostTool() {

	}

	/**
	 * The URL is Configure.WEB_SERVICE_URL plus pathURL, for example "getMasterTable". Returns
	 * null when building the request throws, such as with a null postParams; otherwise it returns
	 * what req returns.
	 */
	public HttpResponse postURLConnect(String pathURL, JSONObject postParams) {
		final String searchUrl = Configure.WEB_SERVICE_URL + pathURL;

		AppLog.d("## " + searchUrl);
		HttpResponse result = null;

		try {
			// The headers are stored on the JsonAPI singleton, so req is sent every header that
			// instance holds at this moment, including any that other code added.
			JsonAPI.getInstance().addHeader("Username", "YOUR_USERNAME");
			JsonAPI.getInstance().addHeader( "Password", "YOUR_PASSWORD");
			JsonAPI.getInstance().addHeader("content-type", "application/json");
			HttpRequest req = new HttpRequest(HttpRequest.Method.POST, searchUrl);
			// The headers must be copied before req runs, because req sets connection properties
			// only from the request's own header map.
			req.setHeaders(JsonAPI.getInstance().getHeaders());
			req.setPostData(postParams.toString());
			result = req(req);
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Sends postParams as a UTF-8 JSON body with fixed app headers. With null postParams it sends
	 * no body. Returns the raw response, or null on IOException.
	 */
	protected cz.msebera.android.httpclient.HttpResponse post(String pathURL, JSONObject postParams) {
		final String searchUrl = Configure.WEB_SERVICE_URL + pathURL;

		AppLog.d("## " + searchUrl);
		cz.msebera.android.httpclient.HttpResponse result = null;

		try {
			HttpClient client = MySSLSocketFactory.createMyHttpClient();
			HttpPost httpPost = new HttpPost(searchUrl);

			httpPost.addHeader("App-Name", "AWC618");
			httpPost.addHeader("App-Version", CommonUtils.getAppVersionName());
			httpPost.addHeader("Device-OS", "android");
			httpPost.addHeader("Content-Type", "application/json; charset=utf-8");
			httpPost.addHeader("UserName", "YOUR_USERNAME");
			httpPost.addHeader( "Password", "YOUR_PASSWORD");

			if (postParams != null) {
				StringEntity se = new StringEntity(postParams.toString(), "UTF-8");
				httpPost.setEntity(se);
				// Adds the Expect: 100-continue header, so the server can answer before the body
				// is sent.
				httpPost.expectContinue();
			}
			AppLog.d("## execute");
			result = client.execute(httpPost);
			AppLog.d("## response ");

		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * api is appended unencoded as the at= query value under Configure.API_URL. Each top-level
	 * JSON key becomes a form field.
	 */
	protected cz.msebera.android.httpclient.HttpResponse post_php(String api, JSONObject postParams) {
		final String searchUrl = Configure.API_URL + "/register.php?at=" + api;

		AppLog.d("## " + searchUrl);
		cz.msebera.android.httpclient.HttpResponse result = null;

		try {
			HttpClient client = MySSLSocketFactory.createMyHttpClient();
			HttpPost httpPost = new HttpPost(searchUrl);

			httpPost.addHeader("App-Name", "AWC618");
			httpPost.addHeader("App-Version", CommonUtils.getAppVersionName());
			httpPost.addHeader("Device-OS", "android");

			if (postParams != null) {
				List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

				for (Iterator iter = postParams.keys(); iter.hasNext();) {
					String key = (String) iter.next();

					// Keys whose value getString rejects are skipped, and the other fields are
					// still sent.
					try {

						String value = postParams.getString(key);
						nameValuePairs.add(new BasicNameValuePair(key, value));
					} catch (JSONException e) {
						// Something went wrong!
					}
				}

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
			} else {
				AppLog.d("no pParameters");
			}
			AppLog.d("## execute");
			result = client.execute(httpPost);
			AppLog.d("## response ");

		} catch (IOException e) {

			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Always returns an HttpResponse. An invalid request or any exception yields the empty one
	 * created here instead of null.
	 */
	public HttpResponse req(HttpRequest req) {
		HttpResponse resp = new HttpResponse();

	    // This replaces the process-wide default factory, so every HttpsURLConnection opened later
	    // uses TLSSocketFactory, not only this one.
	    javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());

		HttpURLConnection con = null;

		try {
			// A null request, URL or method is logged and thrown here, which the catch below turns
			// into the empty response.
			if (null != req && null != req.getURL() && null != req.getMethod()) {
				URL url = new URL(req.getURL());
				con = (HttpURLConnection) url.openConnection();
				Log.v("HttpTask", req.getMethodString());
				con.setRequestMethod(req.getMethodString());

				if (null != req.getHeaders()) {
					for (Map.Entry<String, String> header : req.getHeaders()
							.entrySet()) {
						con.setRequestProperty(header.getKey(),
								header.getValue());
					}
				}
				
				// Connect and read each time out after 10 seconds, surfacing as an exception and
				// the empty response.
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);

				if (null != req.getPostData()) {
					con.setDoOutput(true);
					DataOutputStream out = new DataOutputStream(
							con.getOutputStream());
					// getBytes uses the platform default charset, which is UTF-8 on Android.
					out.write(req.getPostData().getBytes());
				}

				con.connect();
				int responseCode = con.getResponseCode();
				String trResp;
				// Only 200 reads the input stream. Any other code, including 201, reads the error
				// stream. When that stream is null, for example when a 201 has no error body, the
				// text is "".
				if (responseCode == HttpsURLConnection.HTTP_OK) {
					trResp = readStream(con.getInputStream());
				} else {
					InputStream errorStream = con.getErrorStream();
					trResp = errorStream != null ? readStream(errorStream) : "";
				}

				Log.v("HttpTask", "2Response code:" + responseCode);
				Log.v("fHttpTask", trResp);
				resp = new HttpResponse(responseCode, trResp, req.getCallback());
			} else {
				Log.e("HttpTask", "BAD HttpRequest");
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != con) {
				con.disconnect();
			}
		}

		return resp;
	}

	/**
	 * readLine drops line breaks, so a body of "a\nb" comes back as "ab". On an IOException it
	 * returns whatever was read before the failure.
	 */
	private String readStream(InputStream is) {
		StringBuffer buffer = new StringBuffer();
		String line = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Used by MasterTableWSHelper.getBannerSettings to hand a parsed result back to the caller.
	 */
	public interface Callback<T> {
		void onSuccess(T data);
	}

}
