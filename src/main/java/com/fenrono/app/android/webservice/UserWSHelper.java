/*
 * Wraps the member web-service calls: login, profile and address updates, renewal and point
 * histories, app data, membership lookup, and registration or renewal forms. Most methods build a
 * JSONObject of parameters, send it through postURLConnect inherited from HttpPostTool, check for
 * status 200, and then unwrap the "d" field, which may arrive either as a JSON string or as an
 * already nested value. memberLogin can call forumLogin, which makes a separate form POST, copies
 * the returned cookies into the WebView CookieManager and saves them through UserKeeper using the
 * Context given at construction. memberRenewal and MemberRegister post through post_php instead
 * and decode the body with Gson into Register. Every network method catches its own exceptions and
 * reports failure through its return value (null, false, -1 or an empty or partial list) instead
 * of throwing.
 */
package com.fenrono.app.android.webservice;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import com.fenrono.app.android.MySSLSocketFactory;
import com.fenrono.app.android.dbclass.clsAppData;
import com.fenrono.app.android.dbclass.clsOnline;
import com.fenrono.app.android.dbclass.clsPointHistory;
import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.model.Register;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.CookiesHepler;
import com.google.gson.Gson;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.protocol.HttpClientContext;
import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits postURLConnect and post_php from HttpPostTool; the only state of its own is the
 * Context, so one instance can serve any number of calls in sequence.
 */
public class UserWSHelper extends HttpPostTool {

    /**
     * Read only by forumLogin, which hands it to UserKeeper when saving the forum cookies.
     */
    private Context mContext;
    public UserWSHelper(Context context)
    {
        mContext = context;
    }

    /**
     * Returns true only when the forum replies with status 200; any other status, and any
     * exception from building or sending the request, ends at the log line below and returns
     * false. Cookies are collected from the per-request HttpClientContext, not from the client, so
     * each call starts with an empty cookie store.
     */
    public boolean forumLogin(String loginId, String password){

        try {

            // 建立 HttpClient Wrapper 物件，其中含有自訂的 SSL 驗證
            HttpClient client = MySSLSocketFactory.createMyHttpClient();
            // 儲存 cookie 用的 Context
            HttpClientContext httpContext = HttpClientContext.create();

            // 設定 POST 使用的 key/value Data
            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(2);
            // Sent as a form-encoded body, not JSON, unlike the postURLConnect calls further down.
            params.add(new BasicNameValuePair("loginid", loginId));
            params.add(new BasicNameValuePair("password", password));


            // The page name is appended directly to the configured base, with no separator added
            // here.
            HttpPost httpPost = new HttpPost(Configure.FORUM_LOGIN_URL + "weblogin.php");
            httpPost.setEntity(new UrlEncodedFormEntity(params));
            // Executing with httpContext lets the client record the response's cookies into that
            // context's cookie store, which is read right after.
            HttpResponse response = client.execute(httpPost, httpContext);

            // The cookie and body handling runs only for 200; a redirect or error status falls
            // through and the method returns false.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                CookieStore cookieStore = httpContext.getCookieStore();
                List<Cookie> cookies = cookieStore.getCookies();

                List<String> cookielist = new ArrayList<String>();
                // With no cookies the CookieManager is left untouched, but the still empty
                // cookielist is passed to UserKeeper below.
                if (!cookies.isEmpty()) {

                    // save to cookie manger
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Cookies must be accepted by the CookieManager before setCookie, otherwise
                    // the WebView would not keep them.
                    cookieManager.setAcceptCookie(true);

                    for (Cookie cookie : cookies) {

                        // Only name, value and domain go into the string; path and expiry are
                        // written to the log but not forwarded. Example: a cookie "sid" with value
                        // "abc" gives "sid=abc; domain=" followed by its domain.
                        String cookieString = cookie.getName() + "=" + cookie.getValue()
                                + "; domain=" + cookie.getDomain();
                        AppLog.d(cookie.getName()
                                + ",path=" + cookie.getPath()
                                + ",domain=" + cookie.getDomain()
                                + ",expires=" + cookie.getExpiryDate());

                        cookielist.add(cookieString);
                        // Every cookie is set against the same fixed site address; the domain
                        // attribute inside the string decides which host it applies to.
                        cookieManager.setCookie("https://www.fanclub.example", cookieString);
                        // Called once per cookie inside the loop, not once after it.
                        CookiesHepler.flushCookies();
                    }
                }

                // The same strings given to the CookieManager are persisted, so they can be
                // reapplied later through UserKeeper.
                UserKeeper.saveUserCookie(mContext, cookielist);

                // 取得 HTTP response
                String html = EntityUtils.toString(response.getEntity());
                AppLog.d("login : " + html);

                return true;
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppLog.d("login failed ");

        return false;
    }

    /**
     * Returns null when the request throws, the status is not 200, or the unwrapped reply has
     * neither "error" nor "user". Otherwise it returns a clsUser whose status tells the caller
     * which login outcome applied.
     */
    public clsUser memberLogin(String loginid, String password)
    {
        // Left null unless one of the two reply shapes below is recognised.
        clsUser user = null;

        try {

            JSONObject pParameters = new JSONObject();
            pParameters.put("ploginid", loginid);
            pParameters.put("ppassword", password);

            com.sf.http.HttpResponse response = postURLConnect("MemberLogin", pParameters);
            if (response.getResponseCode()== 200){

                // The outer reply wraps the payload in "d"; the checks below accept both
                // {"d":"{\"user\":...}"} (payload as a string) and {"d":{"user":...}} (payload as
                // an object).
                JSONObject object = new JSONObject(response.getResponse());
                Object o = object.get("d");
                JSONObject jsonObject ;
                if(o instanceof String) {
                    jsonObject = new JSONObject((String) o);
                }else{
                    jsonObject= (JSONObject)o;
                }
                // "error" is checked before "user", so a reply carrying both is treated as an
                // error. The clsUser made here holds no account data, only a status; an error text
                // other than "invalid" or "blocked" returns it with whatever status its
                // constructor sets.
                if (jsonObject.has("error")) {
                    user = new clsUser();
                    if(jsonObject.getString("error").equals("invalid")) {
                        user.setStatus(clsUser.Status_Invalid_User);
                    }else if(jsonObject.getString("error").equals("blocked")){
                        // A blocked account is reported as a continuous-renewal case only when
                        // OnlyForThisYear is present and equals 1; a missing key or any other
                        // number gives Status_Blocked_User.
                        if(jsonObject.has("OnlyForThisYear")){ // continuous renewal

                            int onlyForThisYear = jsonObject.getInt("OnlyForThisYear");

                            if(onlyForThisYear == 1){
                                // thisYear and lastYear are read only in this case, and getString
                                // throws if either is missing, which ends in the catch and a null
                                // result.
                                user.thisYear = jsonObject.getString("thisYear");
                                user.lastYear = jsonObject.getString("lastYear");
                                user.setStatus(clsUser.Status_Continoues_Renewal_User);
                            }else{
                                user.setStatus(clsUser.Status_Blocked_User);
                            }

                        }else{
                            user.setStatus(clsUser.Status_Blocked_User);
                        }

                    }
                }
                else if (jsonObject.has("user")) {
                    // The account data is parsed from the "user" object first; the status checks
                    // that follow only adjust it.
                    user = new clsUser(jsonObject.getJSONObject("user"));

                    // Order matters: "renew" wins over "renew_url", and "renew_url" splits on
                    // whether "expiry" is present. A reply with only "lang" reaches the forum
                    // login. A reply with none of these keys keeps the constructor's status.
                    if(jsonObject.has("renew")) {
                        user.setStatus(clsUser.Status_Renewal_User);
                    }
                    else if(jsonObject.has("renew_url") && !jsonObject.has("expiry")){
                        user.setStatus(clsUser.Status_Need_Renew_User);
                    }
                    else if(jsonObject.has("renew_url") && jsonObject.has("expiry")){
                        user.setStatus(clsUser.Status_Expired_User);
                    }

                    // welcome to forum normal user, try to login
                    else if(jsonObject.has("lang")){

                        AppLog.d("## forumLogin");

                        // forum login
                        forumLogin(loginid, password);

                        user.setStatus(clsUser.Status_Normal_User);
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return user;
    }

    /**
     * Returns 1 once a 200 reply's "d" field has been parsed and -1 on any other status or
     * exception. The parsed content is only printed, so the value of "d" does not change the
     * result as long as it parses.
     */
    public int UpdateProfile(String loginid, String nickname, String email, String mobile, String others){
        JSONObject object;
        // Starts at -1 so a non-200 status, which skips the block below, also reports failure.
        int code = -1;

        try {
            JSONObject pParameters = new JSONObject();

            pParameters.put("login_id", loginid);
            pParameters.put("nick_name", nickname);
            pParameters.put("email", email);
            pParameters.put("mobile", mobile);
            pParameters.put("others", others);

            Log.v("login_id", loginid);
            Log.v("nick_name", nickname);
            Log.v("email", email);
            Log.v("mobile", mobile);
            Log.v("others", others);

            com.sf.http.HttpResponse response = postURLConnect("UpdateProfile", pParameters);

            if (response.getResponseCode()== 200)
            {
                JSONObject returnObject = new JSONObject(response.getResponse());

                Object o = returnObject.get("d");
                if(o instanceof String) {
                    object = new JSONObject((String) o);
                }else{
                    object = (JSONObject)o;
                }

                System.out.println(object);
                // Set after parsing, so a "d" value that is neither a JSON string nor an object
                // throws first and leaves -1.
                code=1;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            code=-1;
        }
        return code;
    }

    /**
     * Same 1/-1 result rule as UpdateProfile. The havefull argument is sent under the key
     * "region", and userid under "login_id".
     */
    public int UpdateShippingAddress(String userid, String havefull, String address){
        JSONObject object;
        int code = -1;

        try {
            JSONObject pParameters = new JSONObject();

            pParameters.put("login_id", userid);
            pParameters.put("address", address);
            pParameters.put("region", havefull);

            Log.v("pParameters", pParameters.toString());

            com.sf.http.HttpResponse response = postURLConnect("UpdateShippingAddress", pParameters);

            if (response.getResponseCode()== 200)
            {
                JSONObject returnObject = new JSONObject(response.getResponse());

                Object o = returnObject.get("d");
                if(o instanceof String) {
                    object = new JSONObject((String) o);
                }else{
                    object = (JSONObject)o;
                }

                code=1;
                System.out.println(object);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            code=-1;
        }
        return code;
    }


    /**
     * Expects "d" to hold an object with a "reg_history" array and turns each element into a
     * clsOnline. The list is created before the request, so a failure before the loop returns it
     * empty; an exception inside the loop keeps the entries already added.
     */
    public List<clsOnline> getUserOnlineRenewHistory(String loginid){

        List<clsOnline> config = new ArrayList<clsOnline>();

        JSONObject pParameters = new JSONObject();
        JSONArray object;

        try {
            pParameters.put("ploginid", loginid);

            com.sf.http.HttpResponse response = postURLConnect("getUserOnlineRenewHistory", pParameters);

            if (response.getResponseCode()== 200){

                JSONObject returnObject = new JSONObject(response.getResponse());
                Object o = returnObject.get("d");
                JSONObject jObject ;
                if(o instanceof String) {
                    jObject =new JSONObject((String) o);
                }else{
                    jObject = (JSONObject)o;
                }

                // getJSONArray throws when "reg_history" is missing, so a reply without it yields
                // an empty list through the catch.
                object = jObject.getJSONArray("reg_history");

                for (int i = 0; i < object.length(); i++) {
                    // The cast throws ClassCastException for a non-object element, which leaves
                    // the loop through the outer catch with the earlier entries kept.
                    JSONObject eachObject = (JSONObject)object.get(i);

                    if(eachObject != null) {
                        config.add(new clsOnline(eachObject));
                    }
                }
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return config;
    }

    /**
     * Unlike getUserOnlineRenewHistory, "d" here is itself the array (or a string holding it),
     * with no wrapping key. Failure before the loop gives an empty list; a failure part-way keeps
     * the entries added so far.
     */
    public List<clsPointHistory> getUserPointHistory(String loginid){

        List<clsPointHistory> config = new ArrayList<clsPointHistory>();
        JSONObject pParameters = new JSONObject();
        JSONArray object;

        try {
            pParameters.put("ploginid", loginid);

            com.sf.http.HttpResponse response = postURLConnect("getUserPointHistory", pParameters);

            if (response.getResponseCode()== 200){
                JSONObject returnObject = new JSONObject(response.getResponse());

                Object value = returnObject.get("d");
                if(value instanceof String) {
                    object =new JSONArray((String) value);
                }else{
                    object = (JSONArray)value;
                }

                for (int i = 0; i < object.length(); i++) {
                    // getJSONObject throws for an element that is not an object, ending the loop
                    // early through the catch.
                    JSONObject jObject = object.getJSONObject(i);
                    config.add(new clsPointHistory(jObject));
                }
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return config;
    }

    /**
     * Returns null on a non-200 status or any exception; otherwise a clsAppData built from the
     * unwrapped "d" object, with the requested region passed through unchanged.
     */
    public clsAppData GetAppData(String lang, String region){
        clsAppData config = null;
        JSONObject object;

        try {
            JSONObject pParameters = new JSONObject();

            pParameters.put("lang", lang);
            pParameters.put("region", region);

            com.sf.http.HttpResponse response = postURLConnect("GetAppData", pParameters);

            if (response.getResponseCode()== 200){

                JSONObject returnObject = new JSONObject(response.getResponse());

                // "d" is read with getString, so the payload is parsed from its string form.
                Object o = returnObject.getString("d");
                if(o instanceof String) {
                    object = new JSONObject((String) o);
                }else{
                    object = (JSONObject)o;
                }

                // The region argument is handed to clsAppData along with the parsed object, not
                // taken from the reply.
                config = new clsAppData(object, region);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return config;
    }

    /**
     * Returns null when the number is not found or the call fails. For a member it returns a
     * two-element list with the Chinese name at index 0 and the English name at index 1.
     */
    public List<String> CheckMembership(String membershipNo){
        
        String nameEN = "";
        String nameCN = "";
        List<String> isMember = null;

        try {

            JSONObject pParameters = new JSONObject();

            pParameters.put("membership_no", membershipNo);

            com.sf.http.HttpResponse response = postURLConnect("CheckMembership", pParameters);

            if (response.getResponseCode()== 200) {

                JSONObject returnObject = new JSONObject(response.getResponse());
                Object o = returnObject.get("d");

                JSONObject object;
                if (o instanceof String) {
                    object = new JSONObject((String) o);
                } else {
                    object = (JSONObject) o;
                }

                // Compared without case, so "True", "true" and "TRUE" all count as a member; any
                // other value, such as "False", leaves the result null.
                if (object.getString("has_id").equalsIgnoreCase("True")) {

                    isMember = new ArrayList<String>();
                    // "list" is read as a single object holding both name fields, not as an array.
                    JSONObject jArray = object.getJSONObject("list");
                    nameCN = jArray.getString("member_name_ch");
                    nameEN = jArray.getString("member_name_en");

                    // Added in this fixed order; callers read the names by position.
                    isMember.add(nameCN);
                    isMember.add(nameEN);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return isMember;
    }

    /**
     * Copies each argument under the server's field name and posts it to "renew" through post_php.
     * Returns the Register html on success, an empty string when the server reports failure, and
     * null on a non-200 status or any exception. Compared with MemberRegister it also sends
     * use_old_photo and username but no app_year_choice.
     */
    public String memberRenewal(String mem_period,
                          String mem_receive_method,
                          String mem_chi_name,
                          String mem_eng_name,
                          String mem_gender,

                          String mem_bday,
                          String mem_bmonth,
                          String mem_byear,
                          String mem_guardian_mem_no,
                          String mem_guardian_name,
                          String mem_live_area,
                          String mem_nationality,
                          String mem_id_card_no,
                          String mem_passport_no,
                          String mem_education_level,

                          String mem_job_title,
                          String mem_addr_1,
                          String mem_addr_2,
                          String mem_addr_3,
                          String mem_addr_4,
                          String mem_live_country,
                          String mem_residence_telprefix,
                          String mem_residence_tel,
                          String mem_office_telprefix,
                          String mem_office_tel,
                          String mem_mobile_telprefix,
                          String mem_mobile,
                          String mem_cn_mobile_telprefix,
                          String mem_cn_mobile_tel,
                          String mem_email,
                          String mem_qq_avail,
                          String mem_qq_id,
                          String mem_wechat_avail,
                          String mem_wechat_id,
                          String mem_lang,
                          String mem_shirt_size,
                          String uploadFileName,
                          String mem_mem_no,
                          String mem_eng_mem_name,
                          String mem_chi_mem_name,
                          String mem_agree,
                          String region,
                          String mem_speedpost_area,
                          String use_old_photo,
                          String username,
                          String upload_id_photo
    ) {
        String html = null;

        try {
            JSONObject pParameters = new JSONObject();

            pParameters.put("member_period", mem_period);
            pParameters.put("receive_method", mem_receive_method);

            pParameters.put("chinese_name", mem_chi_name);
            pParameters.put("english_name", mem_eng_name);
            pParameters.put("gender", mem_gender);

            pParameters.put("date_of_birth_day", mem_bday);
            pParameters.put("date_of_birth_month", mem_bmonth);
            pParameters.put("date_of_birth_year", mem_byear);

            pParameters.put("guardian_member_id", mem_guardian_mem_no);
            pParameters.put("guardian_member_name", mem_guardian_name);

            pParameters.put("place_of_residence", mem_live_area);
            pParameters.put("nationality", mem_nationality);
            pParameters.put("id_card_number", mem_id_card_no);
            pParameters.put("passport_number", mem_passport_no);

            pParameters.put("education_level", mem_education_level);

            pParameters.put("occupation", mem_job_title);

            pParameters.put("address_1", mem_addr_1);
            pParameters.put("address_2", mem_addr_2);
            pParameters.put("address_3", mem_addr_3);
            pParameters.put("address_4", mem_addr_4);

            pParameters.put("country_territory", mem_live_country);
            pParameters.put("home_tel_no_prefix", mem_residence_telprefix);
            pParameters.put("home_tel_no", mem_residence_tel);
            pParameters.put("office_tel_no_prefix", mem_office_telprefix);
            pParameters.put("office_tel_no", mem_office_tel);
            pParameters.put("mobile_phone_no_prefix", mem_mobile_telprefix);
            pParameters.put("mobile_phone_no", mem_mobile);
            pParameters.put("cn_tel_mobile_no_prefix", mem_cn_mobile_telprefix);
            pParameters.put("cn_tel_mobile_no", mem_cn_mobile_tel);

            pParameters.put("email_address", mem_email);

            pParameters.put("has_qq", mem_qq_avail);
            pParameters.put("qq", mem_qq_id);
            pParameters.put("has_wechat", mem_wechat_avail);
            pParameters.put("wechat", mem_wechat_id);

            pParameters.put("language", mem_lang);

            pParameters.put("uniform_size", mem_shirt_size);
            pParameters.put("membership_no", mem_mem_no);
            pParameters.put("membership_english_name", mem_eng_mem_name);
            pParameters.put("membership_chinese_name", mem_chi_mem_name);

            pParameters.put("agreement", mem_agree);

            pParameters.put("region", region);

            pParameters.put("speed_post_area", mem_speedpost_area);

            pParameters.put("use_old_photo", use_old_photo);

            pParameters.put("username", username);

            // The uploadFileName argument is sent as "upload_photo", next to the separate ID photo
            // field below.
            pParameters.put("upload_photo", uploadFileName);

            pParameters.put("upload_id_photo", upload_id_photo );

            Log.d("TEST", "start renewal");

            // post_php returns the HttpClient HttpResponse, not the com.sf.http type used by
            // postURLConnect, so the status and body are read through getStatusLine and the
            // entity.
            HttpResponse getResponse = post_php("renew", pParameters);
            int statusCode = getResponse.getStatusLine().getStatusCode();

            if(statusCode == 200) {

                String responseString = EntityUtils.toString(getResponse.getEntity());
                Log.d("TEST", "start renewal: " + responseString);

                Gson gson = new Gson();
                // Gson maps the JSON body onto Register; an empty body makes fromJson return null,
                // and the call on r then throws into the catch, leaving html null.
                Register r = gson.fromJson(responseString, Register.class);
                // An empty string, not null, marks a reply the server rejected, so callers can
                // tell it apart from a failed request.
                if(r.isSuccess()) {
                    html = r.html;
                }
                else
                    html = "";
            }
            else{
                // Closing the unread body stream lets the client release the connection; html
                // stays null for this case.
                getResponse.getEntity().getContent().close();
                Log.d("TEST", "registration failed");
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return html;
    }

    /**
     * Posts the registration form to "register" through post_php. It adds the int code as
     * "app_year_choice" and, unlike memberRenewal, sends neither use_old_photo nor username.
     * Returns the Register html on success, an empty string when the server reports failure, and
     * null on any exception.
     */
    public String MemberRegister(String mem_period,
                                 String mem_receive_method,
                                 String mem_chi_name,
                                 String mem_eng_name,
                                 String mem_gender,

                                 String mem_bday,
                                 String mem_bmonth,
                                 String mem_byear,
                                 String mem_guardian_mem_no,
                                 String mem_guardian_name,
                                 String mem_live_area,
                                 String mem_nationality,
                                 String mem_id_card_no,
                                 String mem_passport_no,
                                 String mem_education_level,

                                 String mem_job_title,
                                 String mem_addr_1,
                                 String mem_addr_2,
                                 String mem_addr_3,
                                 String mem_addr_4,
                                 String mem_live_country,
                                 String mem_residence_telprefix,
                                 String mem_residence_tel,
                                 String mem_office_telprefix,
                                 String mem_office_tel,
                                 String mem_mobile_telprefix,
                                 String mem_mobile,
                                 String mem_cn_mobile_telprefix,
                                 String mem_cn_mobile_tel,
                                 String mem_email,
                                 String mem_qq_avail,
                                 String mem_qq_id,
                                 String mem_wechat_avail,
                                 String mem_wechat_id,
                                 String mem_lang,
                                 String mem_shirt_size,
                                 String uploadFileName,
                                 String mem_mem_no,
                                 String mem_eng_mem_name,
                                 String mem_chi_mem_name,
                                 String mem_agree,
                                 String region,
                                 String mem_speedpost_area,
                                 int code,
                                 String upload_id_photo
                                 ) {

        String html = null;

        try
        {
            AppLog.d("nationality : " + mem_nationality);
            JSONObject pParameters = new JSONObject();

            // The only non-string field in the request; put stores it as a JSON number.
            pParameters.put("app_year_choice", code);

            pParameters.put("member_period", mem_period);
            pParameters.put("receive_method", mem_receive_method);

            pParameters.put("chinese_name", mem_chi_name);
            pParameters.put("english_name", mem_eng_name);
            pParameters.put("gender", mem_gender);

            pParameters.put("date_of_birth_day", mem_bday);
            pParameters.put("date_of_birth_month", mem_bmonth);
            pParameters.put("date_of_birth_year", mem_byear);

            pParameters.put("guardian_member_id", mem_guardian_mem_no);
            pParameters.put("guardian_member_name", mem_guardian_name);

            pParameters.put("place_of_residence", mem_live_area);
            pParameters.put("nationality", mem_nationality);
            pParameters.put("id_card_number", mem_id_card_no);
            pParameters.put("passport_number", mem_passport_no);

            pParameters.put("education_level", mem_education_level);

            pParameters.put("occupation", mem_job_title);

            pParameters.put("address_1", mem_addr_1);
            pParameters.put("address_2", mem_addr_2);
            pParameters.put("address_3", mem_addr_3);
            pParameters.put("address_4", mem_addr_4);

            pParameters.put("country_territory", mem_live_country);
            pParameters.put("home_tel_no_prefix", mem_residence_telprefix);
            pParameters.put("home_tel_no", mem_residence_tel);
            pParameters.put("office_tel_no_prefix", mem_office_telprefix);
            pParameters.put("office_tel_no", mem_office_tel);
            pParameters.put("mobile_phone_no_prefix", mem_mobile_telprefix);
            pParameters.put("mobile_phone_no", mem_mobile);
            pParameters.put("cn_tel_mobile_no_prefix", mem_cn_mobile_telprefix);
            pParameters.put("cn_tel_mobile_no", mem_cn_mobile_tel);

            pParameters.put("email_address", mem_email);

            pParameters.put("has_qq", mem_qq_avail);
            pParameters.put("qq", mem_qq_id);
            pParameters.put("has_wechat", mem_wechat_avail);
            pParameters.put("wechat", mem_wechat_id);

            pParameters.put("language", mem_lang);

            pParameters.put("uniform_size", mem_shirt_size);
            pParameters.put("membership_no", mem_mem_no);
            pParameters.put("membership_english_name", mem_eng_mem_name);
            pParameters.put("membership_chinese_name", mem_chi_mem_name);

            pParameters.put("agreement", mem_agree);

            pParameters.put("region", region);

            pParameters.put("speed_post_area", mem_speedpost_area);

            pParameters.put("upload_photo", uploadFileName);

            pParameters.put("upload_id_photo", upload_id_photo );

            Log.d("TEST", "start registartion");

            HttpResponse getResponse = post_php("register", pParameters);
            getResponse.getStatusLine().getStatusCode();

            // The body is parsed whatever the status code; trim drops surrounding whitespace
            // before Gson reads it.
            String responseString = EntityUtils.toString(getResponse.getEntity()).trim();
            Log.d("TEST", "start registartion: " + responseString);

            Gson gson = new Gson();
            // If the body is empty, fromJson returns null and the isSuccess call throws, which
            // ends in the catch with html null.
            Register r = gson.fromJson(responseString, Register.class);
            if(r.isSuccess()) {
                html = r.html;
            }
            else
                html = "";
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // Makes the null result on any exception explicit, matching the value set at the
            // start.
            html = null;
        }

        return html;
    }
}
