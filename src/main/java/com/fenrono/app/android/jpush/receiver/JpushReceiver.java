/*
 * Handles taps on push notifications: it parses the notification's JSON extras, maps them to a
 * numeric type, and launches a matching activity on top of LoadActivity. The first parse expects a
 * comment payload with notification_type and an object. If that throws and
 * Configure.sIsCustomPushNotification is set, the extras are parsed again as a custom payload
 * keyed by type, which maps type names to types 2 to 8 and collects per-language values. A switch
 * then builds a PendingIntent of two intents, or of LoadActivity alone, sends it at once, and
 * posts an EventUpdateNotifiationBubble on the default EventBus.
 */
package com.fenrono.app.android.jpush.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.fenrono.app.android.BlogActivity;
import com.fenrono.app.android.LoadActivity;
import com.fenrono.app.android.R;
import com.fenrono.app.android.ShopActivity;
import com.fenrono.app.android.WebviewActivity;
import com.fenrono.app.android.blog.SubCommentActivity;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.NotificationSetting;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.utils.bus.EventUpdateNotifiationBubble;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JpushReceiver extends JPushMessageReceiver {
    /**
     * The JPush SDK calls this when the user opens a notification; all the work happens in
     * openNotification.
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {

        Log.e("AA", "[onNotifyMessageOpened]:" + message);
        openNotification(context, message);
    }

    private void openNotification(Context context, NotificationMessage message) {
        String extrasString = message.notificationExtras;

        // 分析 Extras


        //0為預設
        int notificationType = 0;

        String title = null;
        String type = null;
        String url = null;
        String zhant = null;
        String zhans = null;
        String en = null;
        String jp = null;
        String postId = null;
        String senderName = "";

        BlogComment _sourceComment = null;

        // Values read with opt* before the object lookup keep their values even if that lookup
        // throws, so a notification_type read here can reach the switch.
        try {
            JSONObject json = new JSONObject(extrasString);
            AppLog.d(json.toString());
            type = json.optString("type");
            notificationType = json.optInt("notification_type");
            postId = json.optString("post_id");
            String parent_id = json.optString("parent_id");
            senderName = json.optString("sender_name");
            {
                // getJSONObject throws when "object" is absent or not an object, which sends
                // control to the custom-payload parsing in the catch.
                JSONObject objJSONObject = json.getJSONObject("object");
                BlogComment blogComment = new BlogComment(objJSONObject);
                _sourceComment = blogComment;
            }

            Log.d("TEST", "openNotification: " + notificationType + " >>> " + parent_id + " >>> " + _sourceComment.getComment_author());

        } catch (Exception e) {
            AppLog.d(e.getMessage());

            // The fallback runs only when custom push payloads are enabled, and it parses the same
            // extras string again from scratch.
            if (Configure.sIsCustomPushNotification) {
                try {
                    JSONObject json = new JSONObject(extrasString);

                    // An empty or absent type leaves every value from the first attempt unchanged.
                    if (!TextUtils.isEmpty(json.optString("type"))) {
                        type = json.optString("type");
                        AppLog.d("type : " + type);

                        if (type.equalsIgnoreCase("andyblog")) {

                            NotificationSetting.add(context, "BLOG");

                            // Blog payloads carry the post id under postID, not post_id as in the
                            // comment payload.
                            postId = json.optString("postID");
                            notificationType = 2;


                        } else {

                            if (type.equalsIgnoreCase("news")) {

                                NotificationSetting.add(context, "NEWS");

                                // Known title keys such as notice or newsletter, matched ignoring
                                // case, become localized strings. Any other title passes through
                                // unchanged and later becomes the web view title.
                                title = json.optString("title");
                                if (title.equalsIgnoreCase("notice")) {
                                    title = context.getString(R.string.str_annunciate);//公告
                                }

                                if (title.equalsIgnoreCase("highlights")) {
                                    title = context.getString(R.string.str_keypoint);//重點看
                                }

                                if (title.equalsIgnoreCase("information")) {
                                    title = context.getString(R.string.str_news_article);//新聞資訊
                                }

                                if (title.equalsIgnoreCase("privilege")) {
                                    title = context.getString(R.string.str_favorable);//優惠情報
                                }

                                if (title.equalsIgnoreCase("newsletter")) {
                                    title = context.getString(R.string.str_newsletter); //電子報
                                }

                                if (title.equalsIgnoreCase("news")) {
                                    title = context.getString(R.string.str_w_news);
                                }


                                notificationType = 3;

                            } else if (type.equalsIgnoreCase("forum")) {

                                notificationType = 4;

                            } else if (type.equalsIgnoreCase("webview")) {

                                notificationType = 5;

                            } else if (type.equalsIgnoreCase("shopNew") ||
                                    type.equalsIgnoreCase("shopIntegral") ||
                                    type.equalsIgnoreCase("shopAll")) {

                                notificationType = 6;
                            } else if (type.equalsIgnoreCase("shopHot") ||
                                    type.equalsIgnoreCase("shopRebate")) {

                                notificationType = 7;
                            } else if (type.equalsIgnoreCase("shop")) {

                                // A type that matches none of these names keeps the
                                // notificationType read by the first attempt, but the language
                                // values below are still collected.
                                notificationType = 8;
                            }

                            // Per-language values: a URL for types 3 to 5, or a product id for
                            // type 8.
                            zhant = json.optString("zhant");
                            zhans = json.optString("zhans");
                            en = json.optString("en");
                            jp = json.optString("jp");
                        }
                    }


                } catch (Exception e2) {
                    AppLog.d(e2.getMessage());
                }
            }
        }


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        final String NOTIFY_TITLE = context.getString(R.string.app_name);


        String currnet_lang = LanguageSetting.getRemoteLanguage();

        // This launcher intent comes first in each getActivities call, so LoadActivity sits below
        // the target in the back stack. In the default case it is the only intent.
        Intent itPch = new Intent(context, LoadActivity.class);
        itPch.setAction(Intent.ACTION_MAIN);
        itPch.addCategory(Intent.CATEGORY_LAUNCHER);


        PendingIntent mPendingIntent = null;

        AppLog.d("notificationType : " + notificationType);

        switch (notificationType) {
            case 2://Blog
                Intent itBlogList = new Intent(context, BlogActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(BlogActivity.EXTRA_POST_ID, postId);
                itBlogList.putExtras(bundle);
                AppLog.d("POSTID : " + postId);

                // Request code 0 with FLAG_UPDATE_CURRENT makes every tap reuse one PendingIntent
                // and replace its extras with this notification's values.
                mPendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{itPch, itBlogList}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;

            // News and forum fall through to the web view case, so types 3, 4 and 5 all open
            // WebviewActivity.
            case 3://News


            case 4://Forum


            case 5://WebView


                Intent itWebView = new Intent(context, WebviewActivity.class);
                Bundle bundle2 = new Bundle();
                // Falls back to the app name when the title is null or empty, as with forum and
                // webview payloads, which set no title.
                bundle2.putString("TITLE", !TextUtils.isEmpty(title) ? title : context.getString(R.string.app_name));

                AppLog.d("### current_lang " + currnet_lang);

                // Language rule: zh-hans or sc use zhans, jp uses jp, en uses en, and any other
                // value uses zhant. For example, "en" gives url = en, while "fr" gives zhant.
                if (currnet_lang.equalsIgnoreCase("zh-hans")) {
                    url = zhans;
                } else {
                    url = zhant;
                }

                if (currnet_lang.equalsIgnoreCase("sc")) {
                    url = zhans;
                }

                if (currnet_lang.equalsIgnoreCase("jp")) {
                    url = jp;
                }

                if (currnet_lang.equalsIgnoreCase("en")) {
                    url = en;
                }

                AppLog.d("### url " + url);

                bundle2.putString("URL", url);
                itWebView.putExtras(bundle2);

                AppLog.d("title : " + title);
                AppLog.d("url : " + url);

                mPendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{itPch, itWebView}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;

            // Type 6 falls through to 7. Both open ShopActivity with the raw type string, such as
            // "shopHot", as the selected tab.
            case 6:

            case 7:
                // SHOP is recorded here in the switch, so it also applies when types 6 to 8 came
                // from the first parse.
                NotificationSetting.add(context, "SHOP");

                Intent itShop = new Intent(context, ShopActivity.class);
                Bundle bundle4 = new Bundle();
                bundle4.putString(ShopActivity.EXTRA_SELECTED_TAB, type);
                itShop.putExtras(bundle4);
                AppLog.d("EXTRA_SELECTED_TAB : " + type);
                mPendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{itPch, itShop}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;


            case 8:
                NotificationSetting.add(context, "SHOP");

                Intent itShopProduct = new Intent(context, ShopActivity.class);

                // The product id follows the same language rule as the web view URL.
                String productId = "";

                if (currnet_lang.equalsIgnoreCase("zh-hans")) {
                    productId = zhans;
                } else {
                    productId = zhant;
                }

                if (currnet_lang.equalsIgnoreCase("sc")) {
                    productId = zhans;
                }

                if (currnet_lang.equalsIgnoreCase("jp")) {
                    productId = jp;
                }

                if (currnet_lang.equalsIgnoreCase("en")) {
                    productId = en;
                }

                Bundle bundle5 = new Bundle();
                bundle5.putString(ShopActivity.EXTRA_PRODUCT_ID, productId);
                itShopProduct.putExtras(bundle5);
                AppLog.d("EXTRA_PRODUCT_ID : " + productId);
                mPendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{itPch, itShopProduct}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;

            case 1://Comment
                Intent itCommentList = new Intent(context, SubCommentActivity.class);
                Bundle bundle3 = new Bundle();
                // Passes the BlogComment built from "object", which is non-null only if the first
                // parse reached that point.
                bundle3.putSerializable("mBlogComment", _sourceComment);
                itCommentList.putExtras(bundle3);

                mPendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{itPch, itCommentList}, PendingIntent.FLAG_UPDATE_CURRENT);

                String msg = "";

                try {

                    Log.d("TEST", "push compare user id: " + _sourceComment.getUser_id() + " >>> " + UserKeeper.getUID(context));

                    // Picks the owner or the other-user message by comparing the comment's user id
                    // with the stored UID. Any exception, such as a null comment, is caught and
                    // leaves msg empty.
                    if (_sourceComment.getUser_id().equals(UserKeeper.getUID(context))) //這篇留言是自己的
                    {
                        msg = String.format(context.getString(R.string.push_replay_comment_owner), senderName);
                    } else {



                        msg = String.format(context.getString(R.string.push_replay_comment_others), senderName, _sourceComment.getNickname());
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

                if (!TextUtils.isEmpty(msg)) {

                }

                break;

            case 0:
            default://預設
                AppLog.d("default push");
                // The default case opens only LoadActivity, through getActivity instead of
                // getActivities.
                mPendingIntent = PendingIntent.getActivity(context, 0, itPch, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }

        // This empty fill-in intent adds nothing to the intents already stored in the
        // PendingIntent.
        Intent mycall = new Intent();

        try {
            // send launches the activities immediately from the receiver instead of posting a new
            // notification.
            mPendingIntent.send(context, 0, mycall);
        } catch (PendingIntent.CanceledException e) {
            System.out.println("Sending contentIntent failed: ");
        }


        // Posted after every handled tap, whichever branch ran.
        EventBus.getDefault().post(new EventUpdateNotifiationBubble());

    }

}
