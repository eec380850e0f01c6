/*
 * Sends comment reports and block, unblock and blocked-list requests, each posted through the
 * ApiService singleton's postStandard. The action is named by the "at" parameter, and each request
 * carries the login ID and password read from UserKeeper. Results reach the caller asynchronously
 * through an ApiService.ApiResult: onSuccess when the response "status" equals "success" (case
 * ignored), otherwise onFail with the response's "msg". __reportComment takes a separate path: it
 * runs BlogAPIHelper.reportComment on an AsyncTask.
 */
package com.fenrono.app.android.webservice;

import android.content.Context;
import android.os.AsyncTask;

import com.fenrono.app.android.bloghelper.BlogAPIHelper;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.UserKeeper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDM {

    /**
     * Starts a new AsyncTask on every call. The callback receives empty strings, not the server's
     * message.
     */
    public static void __reportComment(Context mmContext, int blog_id, int comment_id,
                                       String reason, String other, ApiService.ApiResult<String> cb) {
        new ReportCommentTask(mmContext, blog_id, comment_id, reason, other, cb).execute();
    }

    /**
     * Captures all arguments at construction, because doInBackground ignores its varargs.
     */
    private static class ReportCommentTask extends AsyncTask<String, Void, Boolean> {

        Context mmContext;
        int blog_id, comment_id;
        String reason, other;
        ApiService.ApiResult<String> cb;

        public ReportCommentTask(Context mContext, int blog_id, int comment_id,
                                 String reason, String other, ApiService.ApiResult<String> cb) {
            super();
            this.mmContext = mContext;
            this.blog_id = blog_id;
            this.comment_id = comment_id;
            this.reason = reason;
            this.other = other;
            this.cb = cb;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            BlogAPIHelper mBlogAPIHelper = new BlogAPIHelper();
            // Runs off the main thread, so this blocking helper call does not stall the UI.
            return mBlogAPIHelper.reportComment(mmContext, blog_id, comment_id, reason, other);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread. Only the Boolean outcome reaches cb.
            if (result) {
                cb.onSuccess("");
            } else {
                cb.onFail("");
            }
        }

    }


    /**
     * Posts to "andyblog.php" with at=report_comment, identifying the comment by blog_id and
     * comment_id.
     */
    public static void reportComment(Context mmContext, int blog_id, int comment_id,
                                     String reason, String other, final ApiService.ApiResult<String> cb) {
        AppLog.d("reportComment");

        RequestParams param = new RequestParams();
        param.put("at", "report_comment");
        param.put("blog_id", blog_id);
        param.put("comment_id", comment_id);
        param.put("loginid", UserKeeper.getLoginID(mmContext));
        param.put("password", UserKeeper.getLoginPwd(mmContext));
        param.put("reason", reason);
        param.put("other", other);

        // Only the success override for a JSON object body calls cb. Nothing in these handlers
        // calls cb on other outcomes.
        ApiService.getInstance().postStandard("andyblog.php", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonObject) {
                super.onSuccess(statusCode, headers, rawJsonObject);
                AppLog.d("### : " + rawJsonObject.toString());
                try {
                    // A missing "status", or a missing "msg" on the failure branch, throws
                    // JSONException, which reaches the caller as onFail("JSON Exception").
                    if (rawJsonObject.getString("status").equalsIgnoreCase("success")) {
                        cb.onSuccess("success");
                    } else {
                        cb.onFail(rawJsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFail("JSON Exception");
                }
            }
        });
    }

    /**
     * Posts at=block_user to "member.php", with the target sent as block_user_id.
     */
    public static void blockUser(Context mmContext, int block_id, final ApiService.ApiResult<String> cb) {
        AppLog.d("blockUser");

        RequestParams param = new RequestParams();
        param.put("at", "block_user");
        param.put("block_user_id", block_id);
        param.put("loginid", UserKeeper.getLoginID(mmContext));
        param.put("password", UserKeeper.getLoginPwd(mmContext));

        ApiService.getInstance().postStandard("member.php", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonObject) {
                super.onSuccess(statusCode, headers, rawJsonObject);
                AppLog.d("### : " + rawJsonObject.toString());
                try {
                    if (rawJsonObject.getString("status").equalsIgnoreCase("success")) {
                        cb.onSuccess("success");
                    } else {
                        cb.onFail(rawJsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFail("JSON Exception");
                }
            }
        });
    }


    /**
     * Mirrors blockUser, with at=unblock_user and the target sent as unblock_user_id.
     */
    public static void unblockUser(Context mmContext, int unblock_id, final ApiService.ApiResult<String> cb) {
        AppLog.d("unblockUser");

        RequestParams param = new RequestParams();
        param.put("at", "unblock_user");
        param.put("unblock_user_id", unblock_id);
        param.put("loginid", UserKeeper.getLoginID(mmContext));
        param.put("password", UserKeeper.getLoginPwd(mmContext));

        ApiService.getInstance().postStandard("member.php", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonObject) {
                super.onSuccess(statusCode, headers, rawJsonObject);
                AppLog.d("### : " + rawJsonObject.toString());
                try {
                    if (rawJsonObject.getString("status").equalsIgnoreCase("success")) {
                        cb.onSuccess("success");
                    } else {
                        cb.onFail(rawJsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFail("JSON Exception");
                }
            }
        });
    }

    /**
     * On success, passes the response's "data" array to cb. If "data" is absent or not an array,
     * cb gets onFail("JSON Exception").
     */
    public static void getBlocked_users(Context mmContext, final ApiService.ApiResult<JSONArray> cb) {
        AppLog.d("getBlocked_users");

        RequestParams param = new RequestParams();
        param.put("at", "blocked_users");
        param.put("loginid", UserKeeper.getLoginID(mmContext));
        param.put("password", UserKeeper.getLoginPwd(mmContext));

        ApiService.getInstance().postStandard("member.php", param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject rawJsonObject) {
                super.onSuccess(statusCode, headers, rawJsonObject);
                AppLog.d("### : " + rawJsonObject.toString());
                try {
                    if (rawJsonObject.getString("status").equalsIgnoreCase("success")) {
                        cb.onSuccess(rawJsonObject.getJSONArray("data"));
                    } else {
                        cb.onFail(rawJsonObject.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    cb.onFail("JSON Exception");
                }
            }
        });
    }


}
