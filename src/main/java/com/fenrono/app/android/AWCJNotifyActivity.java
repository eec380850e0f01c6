/*
 * Opens the screen a tapped push notification points to, then closes itself. The push extras are
 * parsed into a numeric notification type, first from "notification_type" plus a BlogComment under
 * "object". Only if that parse throws and custom push is enabled is the "type" field mapped to
 * types 2–8 with per-language URLs. A switch builds a PendingIntent stacking LoadActivity under
 * the target screen and sends it at once. onCreate and onNewIntent both go through handleIntent,
 * and each run ends by posting EventUpdateNotifiationBubble on the EventBus.
 */
package com.fenrono.app.android;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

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

public class AWCJNotifyActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable from creating or handling the intent is swallowed, so a malformed push
        // produces no crash.
        try {
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            // 接受jpush的系统通知
            handleIntent(intent);
        } catch (Throwable th) {
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        try {
            super.onNewIntent(intent);
            // 接受jpush的系统通知
            handleIntent(intent);
        } catch (Throwable th) {
        }
    }

    private void handleIntent(Intent intent) {
        // A null extras bundle makes openNotification throw on its first getString, and the
        // callers' catch absorbs it.
        Bundle bundle = intent.getExtras();
        openNotification(this, bundle);
        // No screen of its own: it closes once the target screen is started.
        finish();
    }

    private void openNotification(Context context, Bundle bundle) {
        BlogComment mBlogComment = null;
        String messageTitle = bundle.getString("cn.jpush.android.MESSAGE");
        if (messageTitle == null || messageTitle == "") {
            bundle.getString("cn.jpush.android.ALERT");
        }

        // Stays 0 when nothing is parsed, which the switch sends to the default branch that opens
        // only LoadActivity.
        int notificationType = 0; // 1.回复貼文  2.貼文推播  3.News  4.Forum  5.Webview  6/7.SHOP  8.SHOP商品
        String postID = null;
        String title = null;
        String url = null;
        String urlZhant = null;
        String urlZhans = null;
        String urlEn = null;
        String urlJp = null;
        String type = null;
        String parent_id = null;
        String senderName = "";
        try {
            // A missing or malformed extra, or a missing "object" member, throws here; fields
            // already read keep their values, so a type read before a missing "object" survives
            // into the fallback.
            JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
            AppLog.d(jsonObject.toString());
            // optInt gives 0 and optString gives "" when a key is absent.
            notificationType = jsonObject.optInt("notification_type"); // msg_type 1.回復貼文  2.貼文推播
            postID = jsonObject.optString("post_id");
            parent_id = jsonObject.optString("parent_id");
            senderName = jsonObject.optString("sender_name");
            mBlogComment = new BlogComment(jsonObject.getJSONObject("object"));
            Log.d("TEST", "openNotification: " + notificationType + " >>> " + parent_id + " >>> " + mBlogComment.getComment_author());
        } catch (Exception e) {
            AppLog.d(e.getMessage());
            // The fallback is taken only when custom push notifications are enabled; otherwise the
            // type from the first parse, or 0, stands.
            if (Configure.sIsCustomPushNotification) {
                try {
                    JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    if (!TextUtils.isEmpty(jsonObject.optString("type"))) {
                        type = jsonObject.optString("type");
                        AppLog.d("type : " + type);
                        // Blog pushes read the post id from "postID", not "post_id" as in the
                        // first parse.
                        if (type.equalsIgnoreCase("andyblog")) {
                            NotificationSetting.add(context, "BLOG");
                            notificationType = 2;
                            postID = jsonObject.optString("postID");
                        } else {
                            if (type.equalsIgnoreCase("news")) {
                                // 這是News 取 title
                                NotificationSetting.add(context, "NEWS");
                                title = jsonObject.optString("title");
                                // Each known title keyword is swapped for a localized string; a
                                // title matching none is shown as sent.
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
                            // One value per language; the switch picks one by the remote language
                            // code, while cases 6 and 7 use type instead.
                            urlZhant = jsonObject.optString("zhant");
                            urlZhans = jsonObject.optString("zhans");
                            urlEn = jsonObject.optString("en");
                            urlJp = jsonObject.optString("jp");
                        }
                    }
                } catch (Exception ex) {
                    AppLog.d(ex.getMessage());
                }
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String contentTitle = context.getString(R.string.app_name); // 通知欄標題
        String languageCode = LanguageSetting.getRemoteLanguage();
        // 設置啟動的app activity
        Intent launchIntent = new Intent(context, LoadActivity.class);
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        AppLog.d("notificationType : " + notificationType);
        PendingIntent contentIntent = null;
        switch (notificationType) {
            case 1:
                // 回覆
                Intent detailIntent = new Intent(context, SubCommentActivity.class);
                Bundle detailBundle = new Bundle();
                detailBundle.putSerializable("mBlogComment", mBlogComment);
                detailIntent.putExtras(detailBundle);
                // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT, so a
                // matching earlier one is updated with the new extras instead of a new one being
                // created.
                contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchIntent, detailIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
                try {
                    Log.d("TEST", "push compare user id: " + mBlogComment.getUser_id() + " >>> " + UserKeeper.getUID(context));
                    // Picks the "others" template, filled with sender and comment nickname, when
                    // the comment's user is not the signed-in user, else the "owner" template with
                    // the sender only. If "object" was missing, mBlogComment is null, the
                    // exception is caught and the app name is kept.
                    if (!mBlogComment.getUser_id().equals(UserKeeper.getUID(context))) {
                        String blogReplayComment = context.getString(R.string.push_replay_comment_others);
                        blogReplayComment = String.format(blogReplayComment, senderName, mBlogComment.getNickname());
                        if (!TextUtils.isEmpty(blogReplayComment))
                            contentTitle = blogReplayComment;
                    } else {
                        String blogReplayComment = context.getString(R.string.push_replay_comment_owner);
                        blogReplayComment = String.format(blogReplayComment, senderName);
                        if (!TextUtils.isEmpty(blogReplayComment))
                            contentTitle = blogReplayComment;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case 2:
                // 推播貼文
                Intent blogDetailIntent = new Intent(context, BlogActivity.class);
                Bundle detailBundler = new Bundle();
                detailBundler.putString(BlogActivity.EXTRA_POST_ID, postID);
                blogDetailIntent.putExtras(detailBundler);
                AppLog.d("POSTID : " + postID);
                contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchIntent, blogDetailIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 3:
            case 4:
            case 5:
                Intent webview = new Intent(context, WebviewActivity.class);
                Bundle args1 = new Bundle();
                // Forum and webview pushes never set title, so they fall back to the app name.
                args1.putString("TITLE", !TextUtils.isEmpty(title) ? title : context.getString(R.string.app_name));
                //補上語系
                if (languageCode.equalsIgnoreCase("sc")) {
                    url = urlZhans;
                } else if (languageCode.equalsIgnoreCase("jp")) {
                    url = urlJp;
                } else if (languageCode.equalsIgnoreCase("en")) {
                    url = urlEn;
                } else {
                    url = urlZhant;
                }
                args1.putString("URL", url);
                webview.putExtras(args1);
                AppLog.d("title : " + title);
                AppLog.d("url : " + url);
                contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchIntent, webview}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 6:
            case 7:
                NotificationSetting.add(context, "SHOP");
                Intent shop = new Intent(context, ShopActivity.class);
                Bundle args2 = new Bundle();
                // The raw type, e.g. "shopHot", is handed over as the tab to select.
                args2.putString(ShopActivity.EXTRA_SELECTED_TAB, type);
                shop.putExtras(args2);
                AppLog.d("EXTRA_SELECTED_TAB : " + type);
                contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchIntent, shop}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 8:
                NotificationSetting.add(context, "SHOP");
                Intent shopProduct = new Intent(context, ShopActivity.class);
                //補上語系
                if (languageCode.equalsIgnoreCase("sc")) {
                    url = urlZhans;
                } else if (languageCode.equalsIgnoreCase("jp")) {
                    url = urlJp;
                } else if (languageCode.equalsIgnoreCase("en")) {
                    url = urlEn;
                } else {
                    url = urlZhant;
                }

                Bundle args3 = new Bundle();
                // For type 8 the language-chosen value is passed as the product id, not as a URL.
                args3.putString(ShopActivity.EXTRA_PRODUCT_ID, url);
                shopProduct.putExtras(args3);
                AppLog.d("EXTRA_PRODUCT_ID : " + url);
                contentIntent = PendingIntent.getActivities(context, 0, new Intent[]{launchIntent, shopProduct}, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                // 其他active
                AppLog.d("default push");
                // Covers 0 and any value outside 1–8.
                contentIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }

        Intent fill = new Intent();
        try {
            // Fires the target straight away instead of posting a notification; the empty fill
            // intent adds nothing, and a cancelled intent is only printed.
            contentIntent.send(context, 0, fill);
        } catch (PendingIntent.CanceledException e) {
            System.out.println("Sending contentIntent failed: ");
        }


        // Posted on every run, including when sending failed.
        EventBus.getDefault().post(new EventUpdateNotifiationBubble());
    }
}
