/*
 * Robolectric tests that drive the app's push handling by sending the broadcasts and intents JPush
 * would deliver, then reading back started activities, the NotificationSetting badge counters,
 * posted notifications and the requests the server fixture recorded. Three entry points feed the
 * shared assertRoutingTable check: the NOTIFICATION_OPENED broadcast, a JPushMessageReceiver event
 * and AWCJNotifyActivity. That check expects each push to start the launcher screen with its
 * target above it. Each send idles the main looper so receivers run before assertions, and
 * drainStarted empties earlier activity starts so the pop order lines up.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenrono.app.android.blog.SubCommentActivity;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.NotificationSetting;
import com.fenrono.app.android.unit.UserKeeper;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.JPushMessageReceiver;
import fanclub.stub.Store;

/** Push notifications (receivers, routing, badges, the notify activity, push on/off). */
public class PushTest extends AppTestBase {
    /**
     * Extra key that broadcast and notifyActivity put the JSON payload under; jpushOpened carries
     * the same payload under JPushMessageReceiver.EXTRA_EXTRA instead.
     */
    private static final String EXTRA = "cn.jpush.android.EXTRA";

    /**
     * Robolectric's application; broadcasts, shared preferences and the started-activity shadow
     * all go through this one instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The language a fresh process has (the stored choice; static state outlives a test). */
    @Before
    public void storedLanguage() {
        // Runs before every test so LanguageSetting holds the language stored for this run rather
        // than one a previous test left in its static fields.
        LanguageSetting.initialization(app);
    }

    /** A push as JPush broadcasts it to the app's receivers. */
    private void broadcast(String action, String extra) {
        // The action is the JPush prefix plus the given suffix, so "NOTIFICATION_OPENED" becomes
        // cn.jpush.android.intent.NOTIFICATION_OPENED; the app's package is added as the category.
        Intent push = new Intent("cn.jpush.android.intent." + action);
        push.addCategory(app.getPackageName());
        push.putExtra("cn.jpush.android.ALERT", "New post");
        // A null extra sends the push with no payload at all, as the MESSAGE_RECEIVED case in
        // receivedPushWithoutCampaignCheckLeavesTheConfigAlone needs.
        if (extra != null) {
            push.putExtra(EXTRA, extra);
        }
        app.sendBroadcast(push);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers, and
        // anything they post, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedIntent() {
        // Pops one intent from the app's record of started activities, or returns null once that
        // record is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private void drainStarted() {
        // The body is empty on purpose: each call in the condition removes one intent, so the loop
        // ends when nothing is left.
        while (nextStartedIntent() != null) {
            // drop what earlier steps started
        }
    }

    /** The screens a push opens: the launcher first, then the target (null when there is none). */
    private Intent assertOpensFromLauncher() {
        // getNextStartedActivity gives the latest first: the target, then the launcher under it
        Intent target = nextStartedIntent();
        // A second pop gives the launcher when the push also opened a target screen.
        Intent launcher = nextStartedIntent();
        // With only one recorded start, that intent is the launcher and there is no target, which
        // is the case for the empty "{}" payload.
        if (launcher == null) {
            launcher = target;
            target = null;
        }
        // The screen under the target must be LoadActivity started as a launcher entry (MAIN
        // action, LAUNCHER category).
        assertEquals(LoadActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertTrue(launcher.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Nothing may remain, so a push that opened a third screen fails here.
        assertNull(nextStartedIntent());
        return target;
    }

    private static String comment() throws Exception {
        // Every listed comment key is present with an empty value; only the values set below are
        // read by the assertions.
        JSONObject c = new JSONObject();
        for (String k : new String[]{"comment_author_email", "comment_author_url", "comment_author_IP", "comment_date",
                "comment_date_gmt", "comment_karma", "comment_agent", "comment_type"}) {
            c.put(k, "");
        }
        // comment_ID "1" is what assertRoutingTable later reads back from the BlogComment extra of
        // SubCommentActivity.
        c.put("comment_ID", "1").put("comment_post_ID", "101").put("comment_author", "A12345")
                .put("comment_content", "Happy new year").put("comment_approved", "1").put("comment_parent", "0")
                .put("user_id", "1001").put("nickname", "Tai Man");
        // notification_type 1 with an object is the comment push; the routing check expects it to
        // open SubCommentActivity.
        return new JSONObject().put("notification_type", 1).put("post_id", "101").put("parent_id", "1")
                .put("sender_name", "Mei").put("object", c).toString();
    }

    private static String links(String type) throws Exception {
        // One link per language key; with the default language the routing check expects the zhant
        // link, and simplifiedChineseUsersGetTheSimplifiedLinks expects the zhans one.
        return new JSONObject().put("type", type).put("title", "notice").put("zhant", "http://h/tc").put("zhans", "http://h/sc")
                .put("en", "http://h/en").put("jp", "http://h/jp").toString();
    }

    /** Sends each type of the code's routing table through one entry point and checks the screen it opens. */
    private void assertRoutingTable(Consumer<String> open) throws Exception {
        // Clears starts left by app setup so the first assertOpensFromLauncher sees only this
        // push's screens.
        drainStarted();
        open.accept(comment());
        Intent reply = assertOpensFromLauncher();
        assertEquals(SubCommentActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("1", ((BlogComment) reply.getSerializableExtra("mBlogComment")).getComment_ID());

        // An andyblog push opens BlogActivity with postID passed through as EXTRA_POST_ID.
        open.accept("{\"type\":\"andyblog\",\"postID\":\"101\"}");
        Intent blog = assertOpensFromLauncher();
        assertEquals(BlogActivity.class.getName(), blog.getComponent().getClassName());
        assertEquals("101", blog.getStringExtra(BlogActivity.EXTRA_POST_ID));

        // The news type opens WebviewActivity titled with str_annunciate, while forum and webview
        // below get the app name as title.
        open.accept(links("news"));
        Intent news = assertOpensFromLauncher();
        assertEquals(WebviewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(app.getString(R.string.str_annunciate), news.getStringExtra("TITLE"));
        assertEquals("http://h/tc", news.getStringExtra("URL"));

        for (String type : new String[]{"forum", "webview"}) {
            open.accept(links(type));
            Intent page = assertOpensFromLauncher();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(app.getString(R.string.app_name), page.getStringExtra("TITLE"));
            assertEquals("http://h/tc", page.getStringExtra("URL"));
        }

        // shopHot opens ShopActivity with the type string itself as the selected tab, whereas shop
        // passes the language's link as the product id.
        open.accept(links("shopHot"));
        Intent tab = assertOpensFromLauncher();
        assertEquals(ShopActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals("shopHot", tab.getStringExtra(ShopActivity.EXTRA_SELECTED_TAB));

        open.accept(links("shop"));
        Intent product = assertOpensFromLauncher();
        assertEquals(ShopActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("http://h/tc", product.getStringExtra(ShopActivity.EXTRA_PRODUCT_ID));

        // An empty payload opens only the launcher, so assertOpensFromLauncher returns null.
        open.accept("{}");
        assertNull(assertOpensFromLauncher());

        // Counters after one full pass; since all three routing tests call this method, each entry
        // point must leave BLOG 1, NEWS 1 and SHOP 2.
        assertEquals(1, NotificationSetting.get(app, "BLOG"));
        assertEquals(1, NotificationSetting.get(app, "NEWS"));
        assertEquals(2, NotificationSetting.get(app, "SHOP"));
    }

    private void notifyActivity(String extra) {
        // Starts AWCJNotifyActivity directly with the same alert and payload extras a push
        // carries.
        Intent it = new Intent(app, AWCJNotifyActivity.class);
        it.putExtra("cn.jpush.android.ALERT", "New post");
        it.putExtra(EXTRA, extra);
        Activity notify = Robolectric.buildActivity(AWCJNotifyActivity.class, it).setup().get();
        // The activity must finish itself after routing; the screens it started stay on the
        // started-activity record for the caller to pop.
        assertTrue(notify.isFinishing());
    }

    /** A tapped notification as JPush delivers it to a JPushMessageReceiver. */
    private void jpushOpened(String extra) {
        // Same payload as broadcast, but sent with JPushMessageReceiver's action and extra keys
        // and the event set to notification opened.
        Intent push = new Intent(JPushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        push.addCategory(app.getPackageName());
        push.putExtra(JPushMessageReceiver.EXTRA_EVENT, JPushMessageReceiver.EVENT_NOTIFICATION_OPENED);
        push.putExtra(JPushMessageReceiver.EXTRA_ALERT, "New post");
        push.putExtra(JPushMessageReceiver.EXTRA_EXTRA, extra);
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View openMore(MainActivity main) {
        // Taps the More row in the left menu, then flushes the looper and pending fragment
        // transactions so the More fragment's view exists when returned.
        main.getLeftMenuView().menu.getMenu().findViewById(R.id.layout_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.lyFragment).getView();
    }

    @Test
    public void registrationSendsTheIdToTheServerWhenLoggedIn() {
        // Registration is only reported for a logged-in user; registrationWithoutAUserSendsNothing
        // covers the other case.
        login("A12345", "pass1234");
        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        // The broadcast carries the id JPush already holds, so the stored token can be compared
        // with it.
        Intent reg = new Intent("cn.jpush.android.intent.REGISTRATION");
        reg.putExtra("cn.jpush.android.REGISTRATION_ID", id);
        app.sendBroadcast(reg);
        shadowOf(Looper.getMainLooper()).idle();

        // The server fixture's first device_tokens row must hold the user id, this token and the
        // type "android".
        Store shell = server.data("shell");
        JsonObject row = shell.table("device_tokens").get(0).getAsJsonObject();
        assertEquals(UserKeeper.getUID(app), row.get("userID").getAsString());
        assertEquals(id, row.get("token").getAsString());
        assertEquals("android", row.get("type").getAsString());
    }

    @Test
    public void registrationWithoutAUserSendsNothing() {
        Intent reg = new Intent("cn.jpush.android.intent.REGISTRATION");
        reg.putExtra("cn.jpush.android.REGISTRATION_ID", JPushInterface.getRegistrationID(app));
        app.sendBroadcast(reg);
        shadowOf(Looper.getMainLooper()).idle();
        // No row is stored and no register_device_token request is made at all.
        assertEquals(0, server.data("shell").table("device_tokens").size());
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("register_device_token")));
    }

    @Test
    public void campaignCheckPushMakesTheAppCheckItsConfigAgain() {
        MainActivity main = startApp();
        Store shell = server.data("shell");
        // Turns campaign mode on in the config the server returns, while holding the store's
        // monitor.
        synchronized (shell) {
            shell.root().getAsJsonObject("app_config").addProperty("campaign_mode_status", true);
        }
        drainStarted();
        // A received push with campaign_check makes the app fetch its config again; with campaign
        // mode now on it opens CampaignActivity and finishes MainActivity.
        broadcast("NOTIFICATION_RECEIVED", "{\"campaign_check\":\"1\"}");
        Intent campaign = nextStarted(main);
        assertEquals(CampaignActivity.class.getName(), campaign.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void receivedPushWithoutCampaignCheckLeavesTheConfigAlone() {
        MainActivity main = startApp();
        // Counts config requests so far; the three pushes below (another type, a payload that is
        // not JSON, no payload) must add none.
        long before = server.requests().stream().filter(r -> r.contains("at=app_config")).count();
        broadcast("NOTIFICATION_RECEIVED", "{\"type\":\"news\"}");
        broadcast("NOTIFICATION_RECEIVED", "not json");
        broadcast("MESSAGE_RECEIVED", null);
        assertEquals(before, server.requests().stream().filter(r -> r.contains("at=app_config")).count());
        assertFalse(main.isFinishing());
    }

    @Test
    public void receivedMessageRaisesTheBadgeAndPostsANotification() {
        MainActivity main = startApp();
        // A received message raises the BLOG counter, shows the tab badge at once and posts
        // exactly one notification.
        broadcast("MESSAGE_RECEIVED", "{\"type\":\"andyblog\",\"postID\":\"101\"}");
        assertEquals(1, NotificationSetting.get(app, "BLOG"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_blog).getVisibility());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void eachNotificationOpensItsOwnPost() {
        startApp();
        // Two posts pushed in turn; each notification's content intent must open its own post
        // rather than both reusing one.
        broadcast("MESSAGE_RECEIVED", "{\"type\":\"andyblog\",\"postID\":\"101\"}");
        broadcast("MESSAGE_RECEIVED", "{\"type\":\"andyblog\",\"postID\":\"102\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Set<String> opened = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
            // The last saved intent of each content intent carries the post id that is collected.
            opened.add(intents[intents.length - 1].getStringExtra(BlogActivity.EXTRA_POST_ID));
        }
        assertEquals(new HashSet<>(Arrays.asList("101", "102")), opened);
    }

    @Test
    public void openedPushRaisesTheBadgeAndTheTabBarShowsIt() {
        MainActivity main = startApp();
        // The news badge starts hidden, so its VISIBLE state below comes from this push.
        assertEquals(View.GONE, main.findViewById(R.id.notification_news).getVisibility());
        drainStarted();
        // The zhant link points at the fixture server; unlike the routing table's news push, this
        // one is checked to get the str_w_news title.
        broadcast("NOTIFICATION_OPENED", "{\"type\":\"news\",\"title\":\"news\",\"zhant\":\"" + server.base() + "/forum/\"}");
        assertEquals(1, NotificationSetting.get(app, "NEWS"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_news).getVisibility());
        Intent page = assertOpensFromLauncher();
        assertEquals(app.getString(R.string.str_w_news), page.getStringExtra("TITLE"));
    }

    @Test
    public void openedBroadcastRoutesEachType() throws Exception {
        assertRoutingTable(extra -> broadcast("NOTIFICATION_OPENED", extra));
    }

    @Test
    public void jpushReceiverOpenedRoutesEachType() throws Exception {
        assertRoutingTable(this::jpushOpened);
    }

    @Test
    public void notifyActivityRoutesEachTypeAndFinishes() throws Exception {
        assertRoutingTable(this::notifyActivity);
    }

    @Test
    public void simplifiedChineseUsersGetTheSimplifiedLinks() throws Exception {
        // Stored language index 1 is reported remotely as "sc"; then all three entry points must
        // pick the zhans link.
        app.getSharedPreferences("application language", 0).edit().putInt("current_language", 1).commit();
        startApp();
        assertEquals("sc", LanguageSetting.getRemoteLanguage());
        drainStarted();
        broadcast("NOTIFICATION_OPENED", links("webview"));
        assertEquals("http://h/sc", assertOpensFromLauncher().getStringExtra("URL"));
        jpushOpened(links("webview"));
        assertEquals("http://h/sc", assertOpensFromLauncher().getStringExtra("URL"));
        notifyActivity(links("shop"));
        assertEquals("http://h/sc", assertOpensFromLauncher().getStringExtra(ShopActivity.EXTRA_PRODUCT_ID));
    }

    @Test
    public void pushSwitchInMoreStopsAndResumesPush() {
        MainActivity main = startApp();
        View more = openMore(main);
        // btnON enabled means push is on when More first opens.
        assertTrue(more.findViewById(R.id.btnON).isEnabled());

        // Tapping the switch row stops JPush and swaps which of the two buttons is enabled.
        more.findViewById(R.id.lyONOFF).performClick();
        assertTrue(JPushInterface.isPushStopped(main));
        assertFalse(more.findViewById(R.id.btnON).isEnabled());
        assertTrue(more.findViewById(R.id.btnOFF).isEnabled());

        // opened again, More shows push as off
        more = openMore(main);
        // Reopening More rebuilds its view, which must still show push as off; a second tap
        // resumes push.
        assertTrue(more.findViewById(R.id.btnOFF).isEnabled());
        more.findViewById(R.id.lyONOFF).performClick();
        assertFalse(JPushInterface.isPushStopped(main));
        assertTrue(more.findViewById(R.id.btnON).isEnabled());
    }
}
