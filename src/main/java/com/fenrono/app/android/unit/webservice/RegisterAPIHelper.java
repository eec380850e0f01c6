/*
 * Calls the "/register.php" endpoints through the inherited HttpTool methods to fetch a region's
 * price list and to register or revoke a device push token, and sends a separate forum logout
 * request. Push state is kept in the "PREFS_KEY_PUSH" preferences. registerPushToken stores the
 * user id and token only when the server's "error" field is the string "0". revokePushToken
 * removes both entries before contacting the server, and then also calls forumLogout.
 */
package com.fenrono.app.android.unit.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;

import com.fenrono.app.android.MySSLSocketFactory;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.webservice.model.ApplicationPrice;
import com.fenrono.app.android.utils.CookiesHepler;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterAPIHelper extends HttpTool {
    final static String API_PATH = "/register.php";

    public RegisterAPIHelper() {
        setAPIPath(API_PATH);
    }

    /**
     * Sends at=get_price with the encoded region. It expects a JSON array body and wraps each
     * object, in order, as an ApplicationPrice; an empty array gives an empty list.
     */
    public List<ApplicationPrice> getPrice(String regionNo) throws Exception {
        List<ApplicationPrice> re_lst = new ArrayList<ApplicationPrice>();

        HttpResponse response = this.httpGet(String.format("?at=%s&region=%s",
                URLEncoder.encode("get_price", "UTF-8"), URLEncoder.encode(regionNo, "UTF-8")));

        response.getStatusLine().getStatusCode();

        String result = EntityUtils.toString(response.getEntity());
        JSONArray array = new JSONArray(result);

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            re_lst.add(new ApplicationPrice(obj));
        }

        return re_lst;
    }

    public boolean registerPushToken(Context context, String userID, String token) throws Exception {
        Log.d("TEST", "registerPushToken: " + userID + " >>> " + token);

        final String PREFS_NAME = "PREFS_KEY_PUSH";
        final String KEY_USER_ID = "PREFS_PUSH_USER_ID";
        final String KEY_TOKEN = "PREFS_PUSH_TOKEN";

        // A null or empty user id or token returns false without any network call.
        if (userID == null || userID.length() == 0) return false;
        if (token == null || token.length() == 0) return false;

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sp.getString(KEY_USER_ID, "");
        sp.getString(KEY_TOKEN, "");

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("at", "register_device_token"));
        nameValuePairs.add(new BasicNameValuePair("userID", userID));
        nameValuePairs.add(new BasicNameValuePair("token", token));
        nameValuePairs.add(new BasicNameValuePair("type", "android"));

        Log.d("TEST", "before registerPushToken result:");

        HttpResponse response = this.post(nameValuePairs);

        Log.d("TEST", "after registerPushToken result:");

        response.getStatusLine().getStatusCode();

        String result = EntityUtils.toString(response.getEntity());
        Log.d("TEST", "registerPushToken result:" + result);
        JSONObject jobj = new JSONObject(result);
        // opt returns the JSON value as typed, so only a string "0" counts as success; a numeric 0
        // in the reply yields an Integer and the method returns false.
        Object errorCode = jobj.opt("error");
        if ("0".equals(errorCode)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(KEY_USER_ID, userID);
            editor.putString(KEY_TOKEN, token);
            editor.commit();
            return true;
        }

        return false;
    }

    /**
     * Uses a separate default client against Configure.FORUM_LOGIN_URL. Only a 200 status clears
     * the WebView cookies and returns true; any other status or any exception falls through to log
     * and return false.
     */
    public boolean forumLogout() {
        try {
            HttpClient client = MySSLSocketFactory.createMyDefaultHttpClient();

            HttpGet get = new HttpGet(Configure.FORUM_LOGIN_URL + "weblogout.php");
            HttpResponse response = client.execute(get);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                //删除当前的cookie
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();//移除
                // The cookie store is flushed right after removal, so the cleared state persists.
                CookiesHepler.flushCookies();

                AppLog.d("logout : " + EntityUtils.toString(response.getEntity()));
                return true;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLog.d("logout failed ");
        return false;
    }

    /**
     * The local push entries are removed before the request, so they are gone even if the post or
     * body read throws.
     */
    public void revokePushToken(Context context, String token) throws Exception {
        final String PREFS_NAME = "PREFS_KEY_PUSH";
        final String KEY_USER_ID = "PREFS_PUSH_USER_ID";
        final String KEY_TOKEN = "PREFS_PUSH_TOKEN";

        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(KEY_USER_ID);
        editor.remove(KEY_TOKEN);
        editor.commit();

        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("at", "revoke_device_token"));
        nameValuePairs.add(new BasicNameValuePair("token", token));
        nameValuePairs.add(new BasicNameValuePair("type", "android"));

        Log.d("TEST", "revokePushToken: " + token);

        HttpResponse response = this.post(nameValuePairs);
        Log.d("TEST", EntityUtils.toString(response.getEntity()));
        // The forum logout result is not used, so revoking still completes when that logout fails.
        forumLogout();
    }

}
