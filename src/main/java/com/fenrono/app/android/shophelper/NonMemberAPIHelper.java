/*
 * Registers a non-member customer by posting the create_non_member action to shop.php, along with
 * contact details and the current language. Success is signalled only by an error field of "0".
 * Any other value, or no response at all, surfaces as an IOException.
 */
package com.fenrono.app.android.shophelper;

import com.fenrono.app.android.unit.LanguageSetting;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.ParseException;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NonMemberAPIHelper extends HttpTool {

	public void registerNonMember(String name, String c_name, String email, String tel) throws ParseException, IOException, JSONException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("at", "create_non_member"));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("c_name", c_name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("tel", tel));
		params.add(new BasicNameValuePair("lang", LanguageSetting.getWPLanguage()));
		HttpResponse response = post(params);
		// post returns null on network failure, and that null is turned into an exception here.
		if (response == null) throw new IOException("service unavailable");
		response.getStatusLine().getStatusCode();
		String content = EntityUtils.toString(response.getEntity());
		System.out.println(content);
		JSONObject json = new JSONObject(content);
		// The server's error text becomes the exception message; a reply without an error key
		// throws JSONException instead.
		if(!"0".equals(json.getString("error"))){//錯誤
			throw new IOException(json.getString("error"));
		}
	}
}
