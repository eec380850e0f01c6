/*
 * Fetches member content (newsletters, notices, events, privileges, news, activity highlights and
 * the clsAndyTrack list), sends likes and adds comments through the inherited postURLConnect. Each
 * method builds a JSONObject of parameters and posts it under an endpoint name. On HTTP 200 it
 * reads the "d" field, whose value is itself JSON text, parses it a second time and wraps each
 * element in a model object. List methods catch every exception and return whatever list they
 * hold, so callers get an empty or partial list instead of an error. The language parameter is
 * read from the static LanguageSetting state on every call.
 */
package com.fenrono.app.android.webservice;

import android.content.Context;
import android.util.Log;

import com.fenrono.app.android.dbclass.clsActivityHighlight;
import com.fenrono.app.android.dbclass.clsAndyTrack;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.dbclass.clsNews;
import com.fenrono.app.android.dbclass.clsNewsletter;
import com.fenrono.app.android.dbclass.clsNotice;
import com.fenrono.app.android.dbclass.clsPrivilege;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.UserKeeper;
import com.sf.http.HttpResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sanvio.libs.util.FileUtils;

public class NewsWSHelper extends HttpPostTool {

    /**
     * Used only to read login state and login ID from UserKeeper in getMemberNotices and
     * getMemberEvents.
     */
    private Context mContext;

    public NewsWSHelper(Context c) {
        super();
        mContext = c;
    }

    /**
     * Page size is fixed at 10, and offset is passed through unchanged as query_offset. The result
     * is empty when the status is not 200.
     */
    public List<clsNewsletter> getNewsletter(int offset) {

        List<clsNewsletter> listOfNewsletter = new ArrayList<clsNewsletter>();
        try {

            JSONObject param = new JSONObject();
            param.put("query_num", 10);
            param.put("query_offset", offset);
            AppLog.d("query_num : " + 10 + " , offset : " + offset);

            HttpResponse res = postURLConnect("getMemberNewsletter", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                // The envelope carries its payload as a string under "d", so parsing happens
                // twice: first the outer object, then the string inside it as an array.
                String returnValue = returnValueOuterJSON.getString("d");
                JSONArray returnValueJSONArray = new JSONArray(returnValue);

                for (int i = 0; i < returnValueJSONArray.length(); i++) {
                    JSONObject returnValueInnerJSON = returnValueJSONArray.getJSONObject(i);
                    listOfNewsletter.add(new clsNewsletter(returnValueInnerJSON));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return listOfNewsletter;
    }

    public List<clsNotice> getMemberNotices(int offset) {

        List<clsNotice> ocolNotice = new ArrayList<clsNotice>();

        try {

            JSONObject param = new JSONObject();
            param.put("query_num", 10);
            param.put("query_offset", offset);


            // The server receives the login state as the integer 0 or 1, not a boolean. Any status
            // other than MEMBER_LOGINED counts as 0.
            int isLoggedIn = 0;
            if (UserKeeper.GetLoginStatus(mContext) == UserKeeper.MEMBER_LOGINED) {
                isLoggedIn = 1;
            }

            param.put("pis_logged_in", isLoggedIn);

            //SC: simple chinese, TC: traditional chinese, EN: English, JP: Japanese
            switch (LanguageSetting.mCurLanguage) {
                // Any language value other than 1, 2 or 3 falls into the default branch and sends
                // "tc".
                case 2:
                    param.put("plang", "en");
                    break;
                case 1:
                    param.put("plang", "sc");
                    break;
                case 3:
                    param.put("plang", "jp");
                    break;
                default:
                    param.put("plang", "tc");
                    break;
            }

            AppLog.d("GetMemberNotices Now");
            Log.d("TEST", param.toString());
            HttpResponse res = postURLConnect("getMemberNotices", param);
            AppLog.d("GetMemberNotices done");
            AppLog.d("GetMemberNotices " + res.getResponseCode());

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                // Despite its name, this holds the raw "d" payload text, which is parsed as an
                // array below.
                String date = returnValueOuterJSON.getString("d");

                AppLog.d("date " + date);
                JSONArray returnValueJSONArray = new JSONArray(date);

                for (int i = 0; i < returnValueJSONArray.length(); i++) {
                    JSONObject returnValueInnerJSON = returnValueJSONArray.getJSONObject(i);
                    ocolNotice.add(new clsNotice(returnValueInnerJSON));
                }


            }

            AppLog.d("ocolNotice " + ocolNotice.size());

        } catch (Exception e) {
            AppLog.d("GetMemberNotices error");
            e.printStackTrace();
        }
        return ocolNotice;
    }

    /**
     * Same paging as the other list calls, but identified by the stored login ID. ppid is always
     * sent as an empty string here.
     */
    public List<clsEvent> getMemberEvents(int offset) {

        List<clsEvent> ocolEvent = new ArrayList<clsEvent>();
        try {

            JSONObject param = new JSONObject();
            param.put("query_num", 10);
            param.put("query_offset", offset);

            param.put("ppid", "");
            param.put("username", UserKeeper.getLoginID(mContext));

            //SC: simple chinese, TC: traditional chinese, EN: English, JP: Japan
            switch (LanguageSetting.mCurLanguage) {
                case 2:
                    param.put("plang", "en");
                    break;
                case 1:
                    param.put("plang", "sc");
                    break;
                case 3:
                    param.put("plang", "jp");
                    break;
                default:
                    param.put("plang", "tc");
                    break;
            }

            AppLog.d("### getMemberEvents");

            HttpResponse res = postURLConnect("getMemberEvents", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                String date = returnValueOuterJSON.getString("d");
                Log.d("TEST", "asdasd: " + date);
                // For this endpoint, "d" decodes to an object keyed by arbitrary names rather than
                // an array. Each value is checked individually, so scalar entries are skipped.
                JSONObject returnValueJSONObject = new JSONObject(date);
                Iterator<?> keys = returnValueJSONObject.keys();

                // only nested objects that carry a title are events
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    if (returnValueJSONObject.get(key) instanceof JSONObject) {
                        JSONObject returnValueInnerJSON = returnValueJSONObject.getJSONObject(key);
                        if (returnValueInnerJSON.has("title")) {
                            ocolEvent.add(new clsEvent(returnValueInnerJSON));
                        }
                    }
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return ocolEvent;
    }

    /**
     * Privileges come grouped by category, and each group carries its own list of posts. Category
     * headings are also stored as a side effect.
     */
    public List<clsPrivilege> getMemberPrivilege(int offset) {

        List<clsPrivilege> ocolPrivilege = new ArrayList<clsPrivilege>();
        try {

            JSONObject param = new JSONObject();
            param.put("query_num", 10);
            param.put("query_offset", offset);

            // This endpoint takes different language codes ("zh-hans", "ja", "zh-hant") from the
            // "sc"/"jp"/"tc" codes the other calls send.
            switch (LanguageSetting.mCurLanguage) {

                case 2:
                    param.put("plang", "en");
                    break;
                case 1:
                    param.put("plang", "zh-hans");
                    break;
                case 3:
                    param.put("plang", "ja");
                    break;
                default:
                    param.put("plang", "zh-hant");
                    break;
            }

            HttpResponse res = postURLConnect("getMemberPrivilege", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                String date = returnValueOuterJSON.getString("d");
                JSONArray returnValueJSONArray = new JSONArray(date);
                // Indexed by the category number 0–2. If several groups map to the same category,
                // the last cat_name seen wins.
                String[] heads = new String[3];


                for (int i = 0; i < returnValueJSONArray.length(); i++) {

                    JSONObject returnValueInnerJSON = returnValueJSONArray.getJSONObject(i);

                    // A group without cat_slug, cat_name or posts throws here. The catch then
                    // clears the whole list.
                    String catSlug = returnValueInnerJSON.getString("cat_slug");
                    // 0: HK, 1: TW, 2: CN; unknown slugs fall back to 0
                    int category = 0;

                    // Example: slug "mem_privilege_tw_jp" sets category 1 and heads[1] to its
                    // cat_name. A slug matching none of the branches keeps category 0 and leaves
                    // heads unchanged.
                    if (catSlug.equals("mem_privilege_hk")
                            || catSlug.equals("mem_privilege_hk_sc")
                            || catSlug.equals("mem_privilege_hk_tc")
                            || catSlug.equals("mem_privilege_hk_jp")) {
                        category = 0;
                        String heading = returnValueInnerJSON.getString("cat_name");
                        heads[category] = heading;
                    } else if (catSlug.equals("mem_privilege_tw")
                            || catSlug.equals("mem_privilege_tw_sc")
                            || catSlug.equals("mem_privilege_tw_tc")
                            || catSlug.equals("mem_privilege_tw_jp")) {
                        category = 1;
                        String heading = returnValueInnerJSON.getString("cat_name");
                        heads[category] = heading;
                    } else if (catSlug.equals("mem_privilege_cn")
                            || catSlug.equals("mem_privilege_cn_sc")
                            || catSlug.equals("mem_privilege_cn_tc")
                            || catSlug.equals("mem_privilege_cn_jp")) {
                        category = 2;
                        String heading = returnValueInnerJSON.getString("cat_name");
                        heads[category] = heading;
                    }

                    // Every post in the group is tagged with the group's category index, so all
                    // posts from an unknown slug are tagged 0.
                    JSONArray tempArray = returnValueInnerJSON.getJSONArray("posts");

                    for (int j = 0; j < tempArray.length(); j++) {
                        JSONObject inner = tempArray.getJSONObject(j);
                        ocolPrivilege.add(new clsPrivilege(inner, category));
                    }

                }

                // Only headings found in this response overwrite the shared static
                // DataManager.mPrivilegeHeads. Categories missing from the response keep their
                // earlier values.
                for (int k = 0; k < heads.length; k++) {
                    if (heads[k] != null) {
                        DataManager.mPrivilegeHeads[k] = heads[k];
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other list methods, this one returns all or nothing: any failure discards
            // every parsed privilege. Headings already copied into DataManager stay.
            ocolPrivilege.clear();
        }


        return ocolPrivilege;
    }


    /**
     * Category and username come from the caller, and the language comes from
     * LanguageSetting.getRemoteLanguage(). c_num and c_offset are always sent as 0.
     */
    public List<clsNews> getNews(int offset, String cat, String username) {

        List<clsNews> ocolNews = new ArrayList<clsNews>();

        try {
            JSONObject param = new JSONObject();
            param.put("query_num", 10);
            param.put("query_offset", offset);
            param.put("c_num", 0);
            param.put("c_offset", 0);
            param.put("cat", cat);
            param.put("plang", LanguageSetting.getRemoteLanguage());
            param.put("username", username);

            HttpResponse res = postURLConnect("getNews", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                String returnValue = returnValueOuterJSON.getString("d");
                JSONArray returnValueJSONArray = new JSONArray(returnValue);

                for (int i = 0; i < returnValueJSONArray.length(); i++) {
                    JSONObject returnValueInnerJSON = returnValueJSONArray.getJSONObject(i);
                    ocolNews.add(new clsNews(returnValueInnerJSON));
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ocolNews;
    }


    /**
     * Returns null for every argument and makes no request.
     */
    public clsNews getNewsBySingle(String s, int i, String username) {

        return null;
    }

    /**
     * Returns the updated like count, or -1 when the status is not 200 or any step fails.
     */
    public int likePost(String pid, String username) {
        int result = -1;
        try {
            JSONObject param = new JSONObject();
            param.put("pid", pid);
            param.put("login_id", username);

            HttpResponse res = postURLConnect("LikePost", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                // The count sits three levels deep. Example: d =
                // {"count":"{\"like_count\":\"5\"}"} yields 5. A non-numeric like_count makes
                // Integer.valueOf throw, and the result stays -1.
                String returnValue = returnValueOuterJSON.getString("d");
                JSONObject returnValueJSON = new JSONObject(returnValue);
                String countValue = returnValueJSON.getString("count");
                JSONObject countJSON = new JSONObject(countValue);
                String likeCount = countJSON.getString("like_count");


                result = Integer.valueOf(likeCount);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * All paging values, ppid and the login ID come from the caller, so the page size is not fixed
     * here as it is in the other list calls.
     */
    public List<clsActivityHighlight> getActivitiesHighlight(int queryNum, int queryOffset, int cNum,
                                                             int cOffset, String ppid, String loginID) {
        List<clsActivityHighlight> list = new ArrayList<clsActivityHighlight>();
        try {

            JSONObject param = new JSONObject();
            param.put("query_num", queryNum);
            param.put("query_offset", queryOffset);
            param.put("c_num", cNum);
            param.put("c_offset", cOffset);
            param.put("ppid", ppid);
            param.put("username", loginID);
            //SC: simple chinese, TC: traditional chinese, EN: English, JP: Japan
            switch (LanguageSetting.mCurLanguage) {
                case 2:
                    param.put("plang", "en");
                    break;
                case 1:
                    param.put("plang", "sc");
                    break;
                case 3:
                    param.put("plang", "jp");
                    break;
                default:
                    param.put("plang", "tc");
                    break;
            }

            Log.d("TEST", "getActivitiesHighlight: " + param.toString());
            HttpResponse res = postURLConnect("getActivitiesHighlight", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                String date = returnValueOuterJSON.getString("d");
                // The raw payload is written to "Json.txt" before parsing. getAndyTrack writes the
                // same file name.
                FileUtils.writeStringToFile(date, "Json.txt", false);
                JSONArray returnValueJSONArray = new JSONArray(date);

                for (int i = 0; i < returnValueJSONArray.length(); i++) {
                    JSONObject returnValueInnerJSON = returnValueJSONArray.getJSONObject(i);
                    list.add(new clsActivityHighlight(returnValueInnerJSON));
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }

    /**
     * commentID is sent as comment_parent. Returns true only when the payload's "error" field
     * reads "0". Any other value, a status other than 200 or an exception all give false.
     */
    public boolean AddComment(String pid, String commentID, String comment, String loginId,
                              String member, String uId) {
        boolean result = false;
        try {
            JSONObject param = new JSONObject();
            param.put("pid", pid);
            param.put("login_id", loginId);
            param.put("comment", comment);
            param.put("comment_parent", commentID);
            param.put("member_name", member);
            param.put("uid", uId);

            HttpResponse res = postURLConnect("AddComment", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                String returnValue = returnValueOuterJSON.getString("d");
                JSONObject returnValueJSON = new JSONObject(returnValue);
                String error = returnValueJSON.getString("error");

                if ("0".equals(error)) {
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same request shape and parsing as getActivitiesHighlight, but sent to the "getAndyTrack"
     * endpoint, with each element built into a clsAndyTrack.
     */
    public List<clsAndyTrack> getAndyTrack(int queryNum, int queryOffset, int cNum,
                                           int cOffset, String ppid, String loginID) {
        List<clsAndyTrack> list = new ArrayList<clsAndyTrack>();
        try {

            JSONObject param = new JSONObject();
            param.put("query_num", queryNum);
            param.put("query_offset", queryOffset);
            param.put("c_num", cNum);
            param.put("c_offset", cOffset);
            param.put("ppid", ppid);
            param.put("username", loginID);
            //SC: simple chinese, TC: traditional chinese, EN: English, JP: Japan
            switch (LanguageSetting.mCurLanguage) {
                case 2:
                    param.put("plang", "en");
                    break;
                case 1:
                    param.put("plang", "sc");
                    break;
                case 3:
                    param.put("plang", "jp");
                    break;
                default:
                    param.put("plang", "tc");
                    break;
            }

            HttpResponse res = postURLConnect("getAndyTrack", param);

            if (res.getResponseCode() == 200) {

                JSONObject returnValueOuterJSON = new JSONObject(res.getResponse());
                String date = returnValueOuterJSON.getString("d");
                FileUtils.writeStringToFile(date, "Json.txt", false);
                JSONArray returnValueJSONArray = new JSONArray(date);

                for (int i = 0; i < returnValueJSONArray.length(); i++) {
                    JSONObject returnValueInnerJSON = returnValueJSONArray.getJSONObject(i);
                    list.add(new clsAndyTrack(returnValueInnerJSON));
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }
}
