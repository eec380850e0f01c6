/*
 * Static request helpers. Each one builds request parameters, sends one call through the shared
 * ApiService, and unwraps a reply holding status, msg and data. A status of success in any letter
 * case has its data parsed with Gson into a model, which is passed to cb.onSuccess. Any other
 * status sends msg to cb.onFail, and a missing field or a data value of the wrong kind sends JSON
 * Exception. Some helpers first save the raw data string in SimpleLocalStorage under a fixed key.
 */
package com.fenrono.app.android.webservice;

import android.content.Context;

import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.SimpleLocalStorage;
import com.fenrono.app.android.webservice.models.AppConfigModel;
import com.fenrono.app.android.webservice.models.EmojiPackages;
import com.fenrono.app.android.webservice.models.MemberCardModel;
import com.fenrono.app.android.webservice.models.MemberCardsListItemModel;
import com.fenrono.app.android.webservice.models.SFCountry;
import com.fenrono.app.android.webservice.models.UploadFileResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * --------------------------------------
 * Description : Common Data Module
 * <p>
 * --------------------------------------
 */
public class CommonDM {

    /**
     * Fetches API_URL/v2/emoji with no parameters through ApiService.get.
     */
    public static void getEmoji(final Context  mmContext,
                                final ApiService.ApiResult<ArrayList<EmojiPackages>> cb) {

        ApiService.getInstance().get("emoji",  null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The outcome is decided only by the status field of the body, not by the HTTP
                // status code.
                super.onSuccess(statusCode, headers, response);

                try {
                    // Any other status is passed to cb.onFail with the server's msg.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        AppLog.d(response.getJSONArray("data").toString());
                        // The raw array is saved under Emoji_list before parsing, so the stored
                        // copy is the server's text rather than the parsed list.
                        SimpleLocalStorage.put(mmContext,"Emoji_list",response.getJSONArray("data").toString());
                        ArrayList<EmojiPackages> emojiList = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<EmojiPackages>>() {}.getType());
                        cb.onSuccess(emojiList);

                    } else {
                        cb.onFail(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    cb.onFail("JSON Exception");
                }

            }
        });
    }
    /**
     * Uploads one image file as the image field to API_URL/v2/upload and returns the parsed data
     * object.
     */
    public static void uploadPostWithPhoto( File file,
                                              final ApiService.ApiResult<UploadFileResult> cb) {
        RequestParams params = new RequestParams();

        // If the file cannot be opened, the failure is reported and no request is sent.
        try {
            params.put("image", file);
        } catch (FileNotFoundException e) {
            cb.onFail("File Not Found");
            return;
        }
        // Sent by the shared loopj client, which posts a file param as a multipart part (myPost
        // would send only params.toString()).
        ApiService.getInstance().client.post(Configure.API_URL + "/v2/upload",  params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        AppLog.d(response.getJSONObject("data").toString());
                        // Here data is read as an object. An array in its place ends in JSON
                        // Exception.
                        UploadFileResult uploadFileResult = new Gson().fromJson(response.getJSONObject("data").toString(),
                                UploadFileResult.class);
                        cb.onSuccess(uploadFileResult);

                    } else {
                        cb.onFail(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    cb.onFail("JSON Exception");
                }

            }

            // Both onFailure overloads, for a JSON error body and for a plain string body, report
            // the same Network Error text.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                cb.onFail("Network Error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                cb.onFail("Network Error");
            }
        });
    }

    /**
     * GETs API_URL/info.php?at=app_config and caches the data object under app_config before
     * parsing.
     */
    public static void getAppConfig(final Context  mmContext,
                                    final ApiService.ApiResult<AppConfigModel> cb) {

        RequestParams params = new RequestParams();
        params.put("at", "app_config");
        ApiService.getInstance().getStandard("info.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                AppLog.d("### : "+response.toString());
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {

                        SimpleLocalStorage.put(mmContext,"app_config",response.getJSONObject("data").toString());
                        AppConfigModel appConfigModel = new Gson().fromJson(response.getJSONObject("data").toString(),
                                AppConfigModel.class);
                        cb.onSuccess(appConfigModel);

                    } else {
                        cb.onFail(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFail("JSON Exception");
                }

            }
        });
    }

    /**
     * POSTs at=e_member_cards with the stored login id and password to API_URL/member.php. data
     * must be an array, or the call ends in JSON Exception.
     */
    public static void getHistoryMemberCards(final Context mmContext,
                                   final ApiService.ApiResult<ArrayList<MemberCardsListItemModel>> cb) {

        RequestParams params = new RequestParams();
        params.put("at", "e_member_cards");
        // Both credentials are read from UserKeeper at the moment the call is made.
        params.put("loginid", UserKeeper.getLoginID(mmContext));
        params.put("password",UserKeeper.getLoginPwd(mmContext));
        ApiService.getInstance().postStandard("member.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                AppLog.d("### : "+response.toString());

                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {

                        ArrayList<MemberCardsListItemModel> mList = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<MemberCardsListItemModel>>() {}.getType());
                        cb.onSuccess(mList);

                    } else {
                        cb.onFail(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    cb.onFail("JSON Exception");
                }

            }
        });
    }

    /**
     * Same endpoint and credentials as getHistoryMemberCards with at=e_member_card, but data is
     * read as a single object.
     */
    public static void getMemberCard(final Context mmContext,
                                                         final ApiService.ApiResult<MemberCardModel> cb) {

        RequestParams params = new RequestParams();
        params.put("at", "e_member_card");
        params.put("loginid", UserKeeper.getLoginID(mmContext));
        params.put("password", UserKeeper.getLoginPwd(mmContext));
        ApiService.getInstance().postStandard("member.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                AppLog.d("### : "+response.toString());

                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {

                        MemberCardModel memberCard = new Gson().fromJson(response.getJSONObject("data").toString(),
                                MemberCardModel.class);
                        cb.onSuccess(memberCard);

                    } else {
                        cb.onFail(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    cb.onFail("JSON Exception");
                }

            }
        });
    }

    /**
     * GETs info.php with at=get_sf_country and caches the data array under SFCountryList before
     * parsing.
     */
    public static void getSFCountry(final Context mmContext,
                             final ApiService.ApiResult<ArrayList<SFCountry>> cb) {

        AppLog.d("GET SF Country");
        RequestParams params = new RequestParams();
        params.put("at", "get_sf_country");
        ApiService.getInstance().getStandard("info.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                AppLog.d("### : "+response.toString());
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {

                        SimpleLocalStorage.put(mmContext,"SFCountryList",response.getJSONArray("data").toString());
                        ArrayList<SFCountry> sfCountryArrayList = new Gson().fromJson(response.getJSONArray("data").toString(),
                                new TypeToken<ArrayList<SFCountry>>() {}.getType());
                        cb.onSuccess(sfCountryArrayList);

                    } else {
                        cb.onFail(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFail("JSON Exception");
                }

            }
        });
    }

    /**
     * Takes the credentials as arguments rather than from UserKeeper.
     */
    public static void memberCancellation(Context context, String loginId, String password, final ApiService.ApiResult<String> cb) {

        AppLog.d("member Cancellation");
        RequestParams params = new RequestParams();
        params.put("at", "member_cancellation");
        params.put("loginid", loginId);
        params.put("password", password);
        ApiService.getInstance().postStandard("member.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                AppLog.d("### : "+response.toString());
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {

                        // On success data is not read, and the literal string success is passed
                        // on.
                        cb.onSuccess("success");

                    } else {
                        cb.onFail(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFail("JSON Exception");
                }

            }
        });
    }
}
