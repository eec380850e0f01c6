/*
 * Sends requests to the shop.php endpoint under the configured API base URL and hands back the raw
 * response for subclasses to read. GET goes through the shared ApiService client, whereas POST
 * builds a fresh client from MySSLSocketFactory on each call.
 */
package com.fenrono.app.android.shophelper;

import com.fenrono.app.android.MySSLSocketFactory;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.webservice.ApiService;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 呼叫shop.php使用，並以get及post方式實行
 */
public class HttpTool {
	// 取得完整的shop.php連結
	private String baseURL = Configure.API_URL + "/shop.php";

	/**
	 * 使用client get內容出來
	 * 
	 * @param api
	 *            shop.php內的參數
	 * @return data
	 */
	protected HttpResponse httpGet(String api) {
		// Returns null when the request fails with an IOException, so callers must check the
		// result before using it.
		try {
			HttpResponse httpResponse = null;
			try {
				HttpClient httpClient = ApiService.getInstance().client.getHttpClient();
				// api is appended directly, with no separator added.
				HttpGet httpGet = new HttpGet(baseURL + api);
				System.out.println("httpget:"+httpGet.toString());
				httpResponse = httpClient.execute(httpGet);
				System.out.println(httpResponse);

			} catch (IOException e) {
				e.printStackTrace();
			}
			return httpResponse;
		} finally {

		}
	}

	/**
	 * 使用client post內容出來
	 * 
	 * @param params
	 *            params
	 * @return data
	 */
	protected HttpResponse post(ArrayList<NameValuePair> params) {
		try {
			HttpResponse httpResponse = null;
			try {
				HttpClient httpClient = MySSLSocketFactory.createMyHttpClient();
				HttpPost httpPost = new HttpPost(baseURL);
				// Form-encodes the pairs as UTF-8 so non-ASCII names and text survive; as in
				// httpGet, an IOException yields null.
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				System.out.println("httppost:"+params.toString());
				httpResponse = httpClient.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return httpResponse;
		} finally {

		}
	}
}
