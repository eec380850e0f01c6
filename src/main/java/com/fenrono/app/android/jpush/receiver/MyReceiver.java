/*
 * Receives broadcasts from the push SDK and handles each one by its action. A registration ID is
 * sent to the server along with the current user ID. A custom message becomes a notification the
 * app builds itself, and a tapped notification opens its target screen at once.
 * receiveNotification and openNotification parse the extra JSON in the same way: first as a
 * comment-reply payload with a nested "object", then, if that throws and custom push is enabled,
 * by mapping a "type" string to a numeric notification type and per-language links. That number
 * picks a two-intent stack, LoadActivity under the target screen, wrapped in a PendingIntent, and
 * both paths end by posting a bubble-update event.
 */
package com.fenrono.app.android.jpush.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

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
import com.fenrono.app.android.unit.webservice.RegisterAPIHelper;
import com.fenrono.app.android.utils.bus.EventCheckConfigAgain;
import com.fenrono.app.android.utils.bus.EventUpdateNotifiationBubble;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state, so each broadcast is handled on its own and nothing carries over from
 * one push to the next.
 */
public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushCustom";

    /**
     * Same value as case 1 in both switch statements, which compare against the literal rather
     * than this constant.
     */
    static final int TYPE_REPLY_SUB_COMMENT = 1;

    /**
     * Dispatches on the intent action string; any action not listed is only logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Every extra is dumped before dispatch, so this runs for every action, including ones
        // handled by nothing else.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

            // Any exception from the server call is caught and printed here, so a failed
            // registration never escapes onReceive.
            try {
                new RegisterAPIHelper().registerPushToken(context, UserKeeper.getUID(context), regId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // A custom message comes without a system notification: the app builds its own.
            receiveNotification(context, bundle);

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // The ID is only logged; this branch builds no notification of its own.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
            String extraMessage = bundle.getString("cn.jpush.android.EXTRA");
            try {
                AppLog.d("###  EXTRA_EXTRA" + extraMessage);
                JSONObject extraMessageJobject = new JSONObject(extraMessage);
                // opt returns null only when the key is absent, and a JSON null is stored as a
                // non-null marker, so any "campaign_check" key posts the event whatever its value.
                Object campaignCheck = extraMessageJobject.opt("campaign_check");
                if (campaignCheck != null) {
                    AppLog.d("### SEND EventCheckConfigAgain");
                    EventBus.getDefault().post(new EventCheckConfigAgain());
                }
            } catch (JSONException e) {
                // A malformed extra is logged and no event is posted.
                Log.e(TAG, "ERROR On Parsing Json");
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

            //打开自定义的Activity
            openNotification(context, bundle);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Builds and posts the app's own notification for a custom message: it parses the extra JSON
     * into a notification type and fields, picks a tap target from that type, and posts the
     * notification under the SDK's ID or a random one.
     */
    private void receiveNotification(Context context, Bundle bundle) {
        BlogComment mBlogComment = null;
        String title = null;
        String url = null;
        int notificationType = 0;
        String postId = null;
        String parentId = null;
        String parentCommentUserId = "";
        String type = null;
        // The message text falls back to the alert text when it is null or empty; either may still
        // be null, and the notification then has no body text.
        String content = bundle.getString("cn.jpush.android.MESSAGE");
        if (TextUtils.isEmpty(content)) {
            content = bundle.getString("cn.jpush.android.ALERT");
        }
        String zhantUrl = null;
        String zhansUrl = null;
        String enUrl = null;
        String jpUrl = null;
        String extraMessage = bundle.getString("cn.jpush.android.EXTRA");
        try {
            JSONObject jsonObj = new JSONObject(extraMessage);
            AppLog.d(jsonObj.toString());
            // optInt gives 0 when the key is missing or not numeric, and 0 reaches the default
            // case unless the fallback parse below sets a type.
            notificationType = jsonObj.optInt("notification_type");
            postId = jsonObj.optString("post_id");
            parentId = jsonObj.optString("parent_id");
            // optString returns an empty string for a missing key, so this never becomes null.
            parentCommentUserId = jsonObj.optString("sender_name");
            // getJSONObject throws when "object" is missing, which sends any payload that is not a
            // comment into the catch; fields assigned above keep their values. For example,
            // {"type":"forum","zhant":"x"} leaves notificationType 0 and postId "" before the
            // catch sets type 4.
            mBlogComment = new BlogComment(jsonObj.getJSONObject("object"));
            Log.d("TEST", "openNotification: " + notificationType + " >>> " + parentId + " >>> " + mBlogComment.getComment_author());
        } catch (Exception e) {
            AppLog.d(e.getMessage());
            // With the flag off, a payload that failed the comment parse keeps whatever
            // notificationType it got above, usually 0, and so opens the launcher screen.
            if (Configure.sIsCustomPushNotification) {
                try {
                    // The same string is parsed again; if it is not JSON at all this throws too,
                    // and the error is only logged below, leaving the default path.
                    JSONObject jsonObj = new JSONObject(extraMessage);
                    if (!TextUtils.isEmpty(jsonObj.optString("type"))) {
                        type = jsonObj.optString("type");
                        AppLog.d("type : " + type);
                        // Matching ignores case throughout; the blog type reads its ID from
                        // "postID", not from the "post_id" key used by comment payloads.
                        if (type.equalsIgnoreCase("andyblog")) {
                            // The category is recorded during parsing, before any notification is
                            // built.
                            NotificationSetting.add(context, "BLOG");
                            postId = jsonObj.optString("postID");
                            notificationType = 2;
                        } else {
                            if (type.equalsIgnoreCase("news")) {
                                NotificationSetting.add(context, "NEWS");
                                // Known title keywords are swapped for localized strings, and any
                                // other value stays as sent; a missing title is "", which later
                                // falls back to the app name.
                                title = jsonObj.optString("title");
                                if (title.equalsIgnoreCase("notice")) {
                                    title = context.getString(R.string.str_annunciate);
                                }
                                if (title.equalsIgnoreCase("highlights")) {
                                    title = context.getString(R.string.str_keypoint);
                                }
                                if (title.equalsIgnoreCase("information")) {
                                    title = context.getString(R.string.str_news_article);
                                }
                                if (title.equalsIgnoreCase("privilege")) {
                                    title = context.getString(R.string.str_favorable);
                                }
                                if (title.equalsIgnoreCase("newsletter")) {
                                    title = context.getString(R.string.str_newsletter);
                                }
                                if (title.equalsIgnoreCase("news")) {
                                    title = context.getString(R.string.str_w_news);
                                }
                                notificationType = 3;
                            } else if (type.equalsIgnoreCase("forum")) {
                                // An unrecognised type leaves notificationType as it was, but the
                                // language links below are still read.
                                notificationType = 4;
                            } else if (type.equalsIgnoreCase("webview")) {
                                notificationType = 5;
                            } else if (type.equalsIgnoreCase("shopNew") || type.equalsIgnoreCase("shopIntegral") || type.equalsIgnoreCase("shopAll")) {
                                notificationType = 6;
                            } else if (type.equalsIgnoreCase("shopHot") || type.equalsIgnoreCase("shopRebate")) {
                                notificationType = 7;
                            } else if (type.equalsIgnoreCase("shop")) {
                                notificationType = 8;
                            }

                            // every type except the blog carries one link per language
                            zhantUrl = jsonObj.optString("zhant");
                            zhansUrl = jsonObj.optString("zhans");
                            enUrl = jsonObj.optString("en");
                            jpUrl = jsonObj.optString("jp");
                        }
                    }
                } catch (Exception ex) {
                    AppLog.d(ex.getMessage());
                }
            }
        }

        // The ticker string becomes the notification title; the pushed text goes in the body.
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = context.getString(R.string.app_name);
        // The language code picks one link: "sc" uses zhans, "jp" uses jp, "en" uses en, and any
        // other code uses zhant.
        String language = LanguageSetting.getRemoteLanguage();

        // LoadActivity, marked as the launcher entry, sits first in every two-intent stack, so
        // backing out of the target screen lands on it.
        Intent mIntent = new Intent(context, LoadActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent[] intents = new Intent[2];
        PendingIntent contentIntent = null;
        // One random code serves whichever non-default case runs; the default case uses 0 instead.
        int requestCode = new Random().nextInt();

        AppLog.d("notificationType : " + notificationType);
        switch (notificationType) {
            case 1: //回覆sub-comment
                //Comment payload
                Intent aI = new Intent(context, SubCommentActivity.class);
                Bundle extras = new Bundle();
                // The whole parsed comment goes to the reply screen as a serializable extra.
                extras.putSerializable("mBlogComment", mBlogComment);
                aI.putExtras(extras);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                // Each notification uses its own request code, because extras are not part of
                // PendingIntent matching. A later push therefore keeps the extras that earlier
                // notifications open with.
                contentIntent = PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    // If the comment is null or lacks a user ID, the exception is caught below and
                    // the pushed text stays as content.
                    Log.d("TEST", "push compare user id: " + mBlogComment.getUser_id() + " >>> " + UserKeeper.getUID(context));
                    String replyContent;
                    // The reply text depends on whether the comment belongs to the signed-in user:
                    // the owner form takes only the sender name, the other form also takes the
                    // comment author's nickname.
                    if (mBlogComment.getUser_id().equals(UserKeeper.getUID(context))) {
                        replyContent = String.format(context.getString(R.string.push_replay_comment_owner), parentCommentUserId);
                    } else {
                        replyContent = String.format(context.getString(R.string.push_replay_comment_others), parentCommentUserId, mBlogComment.getNickname());
                    }
                    // An empty formatted string does not replace the pushed text.
                    if (!TextUtils.isEmpty(replyContent)) {
                        content = replyContent;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case 2:  //blog
                aI = new Intent(context, BlogActivity.class);
                extras = new Bundle();

                // postId comes from "post_id" or, for the blog type, from "postID"; it may be ""
                // if neither is present.
                extras.putString(BlogActivity.EXTRA_POST_ID, postId);
                aI.putExtras(extras);
                AppLog.d("POSTID : " + postId);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                break;

            case 3:  //news
            case 4: //forum
            case 5: //webview
                // Types 3, 4 and 5 all open the web view and differ only in the title and link
                // they carry.
                if (language.equalsIgnoreCase("sc")) {
                    url = zhansUrl;
                } else if (language.equalsIgnoreCase("jp")) {
                    url = jpUrl;
                } else if (language.equalsIgnoreCase("en")) {
                    url = enUrl;
                } else {
                    url = zhantUrl;
                }

                aI = new Intent(context, WebviewActivity.class);
                extras = new Bundle();
                // A title set only for news is used, and any other type shows the app name.
                if (!TextUtils.isEmpty(title)) {
                    extras.putString("TITLE", title);
                } else {
                    extras.putString("TITLE", context.getString(R.string.app_name));
                }
                // The link is null when the type fallback never ran, or "" when the chosen
                // language key was missing.
                extras.putString("URL", url);
                aI.putExtras(extras);
                AppLog.d("title : " + title);
                AppLog.d("url : " + url);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                break;
            case 6: //shop
            case 7: //shop

                // Shop types record their category here rather than during parsing.
                NotificationSetting.add(context, "SHOP");
                aI = new Intent(context, ShopActivity.class);
                extras = new Bundle();
                // The raw type string, such as "shopHot", is passed as the tab to select.
                extras.putString(ShopActivity.EXTRA_SELECTED_TAB, type); // type
                aI.putExtras(extras);
                AppLog.d("EXTRA_SELECTED_TAB : " + type);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                break;

            // Type 8 opens the same shop screen but passes the per-language link as a product ID
            // instead of a tab.
            case 8: //shop 2


                NotificationSetting.add(context, "SHOP");

                aI = new Intent(context, ShopActivity.class);
                // Same language rule as the web-view case.
                if (language.equalsIgnoreCase("sc")) {
                    url = zhansUrl;
                } else if (language.equalsIgnoreCase("jp")) {
                    url = jpUrl;
                } else if (language.equalsIgnoreCase("en")) {
                    url = enUrl;
                } else {
                    url = zhantUrl;
                }
                extras = new Bundle();
                extras.putString(ShopActivity.EXTRA_PRODUCT_ID, url);
                aI.putExtras(extras);
                AppLog.d("EXTRA_PRODUCT_ID : " + url);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, requestCode, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                break;

            default:
                // Falls back to opening the launcher screen alone.
                aI = mIntent;

                AppLog.d("default push");
                // Request code 0 and FLAG_UPDATE_CURRENT make every default notification share one
                // PendingIntent.
                contentIntent = PendingIntent.getActivity(context, 0,
                        aI, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }


        Notification notification = null;
        // BigTextStyle shows the full body when the notification is expanded, while setContentText
        // below supplies the collapsed line.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(ticker)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(content));
        // Plays the device's default notification sound.
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(contentIntent);

        notification = mBuilder.build();
        //dismiss the notification once it is tapped
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // getInt returns 0 when the SDK gave no ID; a random ID is then used, so successive custom
        // messages appear side by side instead of replacing each other.
        int notifyId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        if (notifyId == 0) {
            Random ran = new Random();
            notifyId = ran.nextInt();
        }
        // Posting under an ID already shown replaces that notification.
        manager.notify(notifyId, notification);


        //updating bubbles count
        EventBus.getDefault().post(new EventUpdateNotifiationBubble());
    }

    /**
     * Handles a tap on a notification shown by the SDK: it parses the extras exactly as
     * receiveNotification does, builds the same intent stack, and sends it at once instead of
     * posting a notification.
     */
    private void openNotification(Context context, Bundle bundle) {

        String title = null;
        BlogComment mBlogComment = null;
        String url = null;
        int notificationType = 0;
        String postId = null;
        String parentId = null;
        String parentCommentUserId = "";
        String type = null;
        String content = bundle.getString("cn.jpush.android.MESSAGE");
        // Falls back to the alert text when no message is present.
        if (content == null || content == "") {
            content = bundle.getString("cn.jpush.android.ALERT");
        }

        String zhantUrl = null;
        String zhansUrl = null;
        String enUrl = null;
        String jpUrl = null;
        String extraMessage = bundle.getString("cn.jpush.android.EXTRA");
        try {

            // Comment-reply payload first; any exception moves on to the type-based fallback, as
            // in receiveNotification.
            JSONObject jsonObj = new JSONObject(extraMessage);
            AppLog.d(jsonObj.toString());
            notificationType = jsonObj.optInt("notification_type");
            postId = jsonObj.optString("post_id");
            parentId = jsonObj.optString("parent_id");
            parentCommentUserId = jsonObj.optString("sender_name");
            mBlogComment = new BlogComment(jsonObj.getJSONObject("object"));
            Log.d("TEST", "openNotification: " + notificationType + " >>> " + parentId + " >>> " + mBlogComment.getComment_author());

        } catch (Exception e) {

            AppLog.d(e.getMessage());

            // With the flag off, a payload that is not a comment keeps the type parsed above,
            // usually 0, and opens the launcher screen.
            if (Configure.sIsCustomPushNotification) {
                try {
                    JSONObject jsonObj = new JSONObject(extraMessage);
                    if (!TextUtils.isEmpty(jsonObj.optString("type"))) {
                        type = jsonObj.optString("type");
                        AppLog.d("type : " + type);
                        // Blog pushes read "postID", while comment payloads use "post_id".
                        if (type.equalsIgnoreCase("andyblog")) {
                            NotificationSetting.add(context, "BLOG");
                            postId = jsonObj.optString("postID");
                            notificationType = 2;
                        } else {
                            if (type.equalsIgnoreCase("news")) {
                                NotificationSetting.add(context, "NEWS");
                                // A missing title is "", which later falls back to the app name in
                                // the web-view case.
                                title = jsonObj.optString("title");
                                if (title.equalsIgnoreCase("notice")) {
                                    title = context.getString(R.string.str_annunciate);
                                }
                                if (title.equalsIgnoreCase("highlights")) {
                                    title = context.getString(R.string.str_keypoint);
                                }
                                if (title.equalsIgnoreCase("information")) {
                                    title = context.getString(R.string.str_news_article);
                                }
                                if (title.equalsIgnoreCase("privilege")) {
                                    title = context.getString(R.string.str_favorable);
                                }
                                if (title.equalsIgnoreCase("newsletter")) {
                                    title = context.getString(R.string.str_newsletter);
                                }
                                if (title.equalsIgnoreCase("news")) {
                                    title = context.getString(R.string.str_w_news);
                                }
                                notificationType = 3;
                            } else if (type.equalsIgnoreCase("forum")) {
                                notificationType = 4;
                            } else if (type.equalsIgnoreCase("webview")) {
                                notificationType = 5;
                            } else if (type.equalsIgnoreCase("shopNew") || type.equalsIgnoreCase("shopIntegral") || type.equalsIgnoreCase("shopAll")) {
                                notificationType = 6;
                            } else if (type.equalsIgnoreCase("shopHot") || type.equalsIgnoreCase("shopRebate")) {
                                notificationType = 7;
                            } else if (type.equalsIgnoreCase("shop")) {
                                notificationType = 8;
                            }

                            // every type except the blog carries one link per language
                            zhantUrl = jsonObj.optString("zhant");
                            zhansUrl = jsonObj.optString("zhans");
                            enUrl = jsonObj.optString("en");
                            jpUrl = jsonObj.optString("jp");
                        }
                    }
                } catch (Exception ex) {
                    AppLog.d(ex.getMessage());
                }
            }
        }


        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = context.getString(R.string.app_name);
        String language = LanguageSetting.getRemoteLanguage();

        // The launcher activity goes first in each stack so the target screen has it underneath.
        Intent mIntent = new Intent(context, LoadActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent[] intents = new Intent[2];
        PendingIntent contentIntent = null;

        AppLog.d("notificationType : " + notificationType);
        switch (notificationType) {
            case 1: //回覆sub-comment
                //Comment payload
                Intent aI = new Intent(context, SubCommentActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("mBlogComment", mBlogComment);
                aI.putExtras(extras);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                // Every case here uses request code 0 with FLAG_UPDATE_CURRENT; since extras are
                // not part of PendingIntent matching, this replaces the extras of an earlier
                // matching intent, and the result is sent at once.
                contentIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    Log.d("TEST", "push compare user id: " + mBlogComment.getUser_id() + " >>> " + UserKeeper.getUID(context));
                    // The owner form takes only the sender name; the other form also takes the
                    // comment author's nickname.
                    if (mBlogComment.getUser_id().equals(UserKeeper.getUID(context))) {
                        content = String.format(context.getString(R.string.push_replay_comment_owner), parentCommentUserId);
                    } else {
                        content = String.format(context.getString(R.string.push_replay_comment_others), parentCommentUserId, mBlogComment.getNickname());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                break;
            case 2:
                //blog
                aI = new Intent(context, BlogActivity.class);
                extras = new Bundle();

                // postId may be "" when the payload had no ID key.
                extras.putString(BlogActivity.EXTRA_POST_ID, postId);
                aI.putExtras(extras);
                AppLog.d("POSTID : " + postId);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                break;

            case 3: //news
            case 4: //forum
            case 5: //webview
                aI = new Intent(context, WebviewActivity.class);
                extras = new Bundle();
                // Only the news type sets a title; the others show the app name.
                if (!TextUtils.isEmpty(title)) {
                    extras.putString("TITLE", title);
                } else {
                    extras.putString("TITLE", context.getString(R.string.app_name));
                }

                // "sc", "jp" and "en" pick their own links, and any other code uses the zhant
                // link.
                if (language.equalsIgnoreCase("sc")) {
                    url = zhansUrl;
                } else if (language.equalsIgnoreCase("jp")) {
                    url = jpUrl;
                } else if (language.equalsIgnoreCase("en")) {
                    url = enUrl;
                } else {
                    url = zhantUrl;
                }
                extras.putString("URL", url);

                aI.putExtras(extras);
                AppLog.d("title : " + title);
                AppLog.d("url : " + url);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                break;
            case 6: //shop
            case 7: //shop

                // Shop types record their category here, not during parsing.
                NotificationSetting.add(context, "SHOP");

                aI = new Intent(context, ShopActivity.class);
                extras = new Bundle();
                // The raw type string, such as "shopNew", selects the tab.
                extras.putString(ShopActivity.EXTRA_SELECTED_TAB, type); // type
                aI.putExtras(extras);
                AppLog.d("EXTRA_SELECTED_TAB : " + type);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);

                break;
            case 8: //shop

                NotificationSetting.add(context, "SHOP");

                // Type 8 sends the chosen language link as the product ID.
                aI = new Intent(context, ShopActivity.class);
                if (language.equalsIgnoreCase("sc")) {
                    url = zhansUrl;
                } else if (language.equalsIgnoreCase("jp")) {
                    url = jpUrl;
                } else if (language.equalsIgnoreCase("en")) {
                    url = enUrl;
                } else {
                    url = zhantUrl;
                }
                extras = new Bundle();
                extras.putString(ShopActivity.EXTRA_PRODUCT_ID, url);
                aI.putExtras(extras);
                AppLog.d("EXTRA_PRODUCT_ID : " + url);
                intents = new Intent[2];
                intents[0] = mIntent;
                intents[1] = aI;
                contentIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                // No recognised type: only the launcher screen opens.
                aI = mIntent;
                AppLog.d("default push");
                contentIntent = PendingIntent.getActivity(context, 0,
                        aI, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }

        // launch the target screen right away
        final Intent homeIntent = new Intent();

        try {
            // Sending a stack from getActivities starts every activity in it, with the last intent
            // on top.
            contentIntent.send(context, 0, homeIntent);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent is only reported, and the bubble event below is still
            // posted.
            System.out.println("Sending contentIntent failed: ");
        }

        //updating bubbles count
        EventBus.getDefault().post(new EventUpdateNotifiationBubble());
    }
}
