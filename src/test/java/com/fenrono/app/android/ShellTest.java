/*
 * Robolectric tests of the app's shell screens (left menu, bottom tabs, More, About, Contact,
 * in-app browser, campaign mode, language, update install) run against the replacement server from
 * the base class. Tests start the app through base-class helpers, tap views with click, which
 * idles the main looper, and read the screen with current, which also runs pending fragment
 * transactions before looking up the fragment in R.id.lyFragment. Server behaviour is changed by
 * editing the "shell" store's app_config under its lock, then pausing and resuming an activity so
 * it reads the config again. Started intents are checked with nextStarted after drainStarted has
 * dropped earlier ones, and the static language choice is reset after each test.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.fragment.AboutCenterFragment;
import com.fenrono.app.android.fragment.ClsuseFragment;
import com.fenrono.app.android.fragment.HomeFragment;
import com.fenrono.app.android.fragment.LoginFragment;
import com.fenrono.app.android.fragment.MoreFragment;
import com.fenrono.app.android.fragment.MyAccountFragment;
import com.fenrono.app.android.fragment.SysEventFragment;
import com.fenrono.app.android.fragment.TitleWithWebviewFragment;
import com.fenrono.app.android.fragment.TrackFragment;
import com.fenrono.app.android.fragment.WebViewFragment;
import com.fenrono.app.android.fragment.v2.AnnunciateFragment;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.LanguageSetting;
import com.fenrono.app.android.unit.NotificationSetting;
import com.fenrono.app.android.unit.UserKeeper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.JPushInterface;
import fanclub.stub.Store;

/** The shell (left menu, bottom tabs, More, About, Contact, in-app browser, campaign, language). */
public class ShellTest extends AppTestBase {

    /**
     * Idling the looper and then executing pending transactions makes commits posted by click
     * handlers take effect before the fragment is read; without this a test could see the previous
     * screen.
     */
    private static Fragment current(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.lyFragment);
    }

    /**
     * Menu rows live in the left menu's own view tree, not the activity's content, so they are
     * looked up there.
     */
    private static View menuRow(MainActivity main, int id) {
        return main.getLeftMenuView().menu.getMenu().findViewById(id);
    }

    /**
     * performClick runs the handler synchronously, and the idle then runs anything it posted to
     * the main thread.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowWebView web(View root, int id) {
        return shadowOf((WebView) root.findViewById(id));
    }

    /** Sets one app_config flag in the replacement server's data. */
    private void config(String key, boolean value) {
        // Locked because the server's request threads read the same store.
        Store shell = server.data("shell");
        synchronized (shell) {
            shell.root().getAsJsonObject("app_config").addProperty(key, value);
        }
    }

    /** The replacement server's page at the path of url (port and host of url are ignored). */
    private String page(String url) throws Exception {
        Uri u = Uri.parse(url);
        try (InputStream in = new URL(server.base() + u.getEncodedPath() + "?lang=en").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** As startApp, but keeps the MainActivity's controller so the screen can be left and resumed. */
    private ActivityController<MainActivity> startMain() {
        // Goes through LoadActivity first, as a normal start does, then builds MainActivity from
        // the intent it started and waits until a fragment is shown.
        skipTutorial();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(load)).setup();
        waitUntil(() -> current(main.get()) != null);
        return main;
    }

    /** The banner page the pager shows. */
    private static View shownPage(ViewPager pager) {
        // The page whose left edge equals the pager's horizontal scroll is the one on screen; e.g.
        // with scrollX 0 it is the page laid out at x 0.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test rather than returning null when no page is aligned with the scroll.
        throw new AssertionError("no page shown");
    }

    private static void drainStarted() {
        // Each call removes one started intent, so looping until null empties the queue and the
        // next nextStarted sees only what the following step starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    /** The chosen language is static state: back to the default for the tests after this one. */
    @After
    public void defaultLanguage() {
        // Index 0 is the default language that other tests expect.
        LanguageSetting.changeLanguage(RuntimeEnvironment.getApplication(), 0);
    }

    @Test
    public void menuOpensFromTitleBarAndOffersLoginWhenLoggedOut() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.imgBarLeft));
        assertTrue(main.getLeftMenuView().menu.isMenuShowing());
        assertEquals(View.VISIBLE, menuRow(main, R.id.txt_loginin).getVisibility());
        assertEquals(View.GONE, menuRow(main, R.id.txt_loginout).getVisibility());
        assertEquals(View.GONE, menuRow(main, R.id.layout_my).getVisibility());

        click(menuRow(main, R.id.txt_loginin));
        assertTrue(current(main) instanceof LoginFragment);
        assertFalse(main.getLeftMenuView().menu.isMenuShowing());
    }

    @Test
    public void loggedInMenuOpensMyAccountAndLogoutRevokesThePushToken() {
        // After login the push token is registered in the server's "device_tokens" table; logout
        // must clear the stored user, swap the rows back, remove the token and call weblogout.php.
        login("A12345", "pass1234");
        MainActivity main = startApp();
        String token = JPushInterface.getRegistrationID(main);
        Store shell = server.data("shell");
        waitUntil(() -> shell.table("device_tokens").toString().contains(token));

        TextView user = (TextView) menuRow(main, R.id.txt_user);
        // The user row shows the name and member id on two lines.
        assertEquals("陳大文\nA12345", user.getText().toString());
        assertEquals(View.GONE, menuRow(main, R.id.txt_loginin).getVisibility());
        click(menuRow(main, R.id.layout_my));
        assertTrue(current(main) instanceof MyAccountFragment);

        click(menuRow(main, R.id.txt_loginout));
        assertNull(UserKeeper.getClsUser(main));
        assertEquals(View.VISIBLE, menuRow(main, R.id.txt_loginin).getVisibility());
        assertEquals(View.GONE, menuRow(main, R.id.layout_my).getVisibility());
        waitUntil(() -> !shell.table("device_tokens").toString().contains(token)
                && server.requests().stream().anyMatch(r -> r.startsWith("GET /forum/weblogout.php")));
    }

    @Test
    public void aboutMemberCentreShowsItsPage() {
        MainActivity main = startApp();
        click(menuRow(main, R.id.layout_about));
        Fragment about = current(main);
        assertTrue(about instanceof AboutCenterFragment);
        assertEquals(main.getString(R.string.about_member_center),
                ((TextView) about.getView().findViewById(R.id.txtBarTitle)).getText().toString());
        assertTrue(((TextView) about.getView().findViewById(R.id.about1)).getText().length() > 0);
    }

    @Test
    public void contactSwitchesAddressesOpensTheMapAndCanBeLeft() {
        MainActivity main = startApp();
        click(menuRow(main, R.id.layout_contact));
        View contact = current(main).getView();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.address_hk).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.mapheader).getVisibility());

        click(contact.findViewById(R.id.txt_tw));
        assertEquals(View.VISIBLE, contact.findViewById(R.id.address_tw).getVisibility());
        assertEquals(View.GONE, contact.findViewById(R.id.address_hk).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.mapheader).getVisibility());

        // no maps app: the tap does nothing
        drainStarted();
        // No installed activity handles a geo intent, so the tap starts nothing.
        click(contact.findViewById(R.id.imageAddressTW));
        assertNull(shadowOf(main).getNextStartedActivity());

        // Registers an activity with a VIEW, DEFAULT, "geo" filter so the map intent can be
        // resolved and started.
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapActivity");
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);
        click(contact.findViewById(R.id.imageAddressTW));
        Intent map = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The geo URI starts with the Taiwan address's coordinates.
        assertTrue(map.getDataString().startsWith("geo:25.033943, 121.542075, "));

        // leaving Contact (its onDetach used to null the child fragment manager)
        click(menuRow(main, R.id.layout_about));
        assertTrue(current(main) instanceof AboutCenterFragment);
    }

    @Test
    public void discussionsOpenTheForumInTheBrowser() throws Exception {
        MainActivity main = startApp();
        drainStarted();
        click(menuRow(main, R.id.layout_discuss));
        Intent browser = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.base() + "/forum/", browser.getDataString());
        assertTrue(current(main) instanceof HomeFragment);
        assertTrue(page(browser.getDataString()).contains("<title>Forum</title>"));
    }

    @Test
    public void videoChannelOpensTheVideoPane() {
        MainActivity main = startApp();
        click(menuRow(main, R.id.layout_videochannel));
        Fragment track = current(main);
        assertTrue(track instanceof TrackFragment);
        assertFalse(track.getView().findViewById(R.id.btnVideohua).isEnabled());
        assertTrue(track.getView().findViewById(R.id.btnAbouthua).isEnabled());
        assertEquals(View.GONE, track.getView().findViewById(R.id.lyTarck1).getVisibility());
    }

    @Test
    public void rateOpensTheStorePage() {
        MainActivity main = startApp();
        drainStarted();
        click(menuRow(main, R.id.lyGiveScore));
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.fenrono.app.android", store.getDataString());
    }

    @Test
    public void shareSendsTheDownloadLinkThroughAChooser() {
        MainActivity main = startApp();
        drainStarted();
        click(menuRow(main, R.id.lyShareApp));
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(main.getString(R.string.share_dl_app)));
        assertTrue(text.endsWith(server.base() + "/app/"));
    }

    @Test
    public void languageFromTheMenuIsStoredAndMainComesBackOnceInIt() {
        MainActivity main = startApp();
        drainStarted();
        click(menuRow(main, R.id.lyLanguage));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(4, dialog.getListView().getCount());
        shadowOf(dialog).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, LanguageSetting.getCurrentLanguage(main));
        assertTrue(main.isFinishing());
        Intent again = nextStarted(main);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // Nothing is started after the restart intent, so the language change starts Main only
        // once.
        assertNull(shadowOf(main).getNextStartedActivity());

        MainActivity back = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("en", back.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Language-English", ((TextView) menuRow(back, R.id.txtLanguage)).getText().toString());
    }

    @Test
    public void bottomTabsReachTheirScreens() {
        MainActivity main = startApp();
        click(main.findViewById(R.id.lyNews));
        assertTrue(current(main) instanceof AnnunciateFragment);
        click(main.findViewById(R.id.lyAwc));
        assertTrue(current(main) instanceof TrackFragment);
        click(main.findViewById(R.id.lyCalendar));
        assertTrue(current(main) instanceof SysEventFragment);

        drainStarted();
        click(main.findViewById(R.id.lyBlog));
        assertEquals(BlogActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main.findViewById(R.id.lyShop));
        assertEquals(ShopActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void shopTabFollowsOnlineShopInAppConfig() {
        ActivityController<MainActivity> main = startMain();
        View shop = main.get().findViewById(R.id.lyShop);
        waitUntil(() -> shop.getVisibility() == View.VISIBLE);

        config("online_shop", false);
        main.pause().resume();
        waitUntil(() -> shop.getVisibility() == View.GONE);
    }

    @Test
    public void badgesShowTheStoredCountsAndTheirTabClearsThem() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationSetting.set(app, "NEWS", 2);
        NotificationSetting.set(app, "BLOG", 1);
        MainActivity main = startApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_news).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_blog).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.notification_shop).getVisibility());

        click(main.findViewById(R.id.lyNews));
        assertEquals(0, NotificationSetting.get(app, "NEWS"));
        assertEquals(View.GONE, main.findViewById(R.id.notification_news).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_blog).getVisibility());
    }

    @Test
    public void moreShowsTheVersionAndOpensTheTutorialAgain() {
        MainActivity main = startApp();
        click(menuRow(main, R.id.layout_more));
        View more = current(main).getView();
        assertEquals("Version 1.0", ((TextView) more.findViewById(R.id.versions)).getText().toString());
        drainStarted();
        click(more.findViewById(R.id.layoutTutorial));
        assertEquals(TutorialActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void moreLanguageRowChangesTheLanguage() {
        MainActivity main = startApp();
        click(menuRow(main, R.id.layout_more));
        TextView language = current(main).getView().findViewById(R.id.txtLanguage);
        assertEquals("Traditional Chinese", language.getText().toString());
        click(language);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, LanguageSetting.getCurrentLanguage(main));
        assertEquals("jp", LanguageSetting.getRemoteLanguage());
        assertEquals("Japanese", language.getText().toString());
    }

    @Test
    public void moreOpensRulesTermsPrivacyAndTheClause() throws Exception {
        MainActivity main = startApp();
        click(menuRow(main, R.id.layout_more));
        // Each pair is a row on More and the string resource holding the address that row must
        // load.
        int[][] rows = {
                {R.id.rules_and_regulations, R.string.str_member_rules_and_regulations_url},
                {R.id.termsofuse, R.string.str_terms_of_use_url},
                {R.id.privacy, R.string.str_privacy_policy_url}};
        String[] titles = {"Member rules and regulations", "Terms of use", "Privacy policy"};
        for (int i = 0; i < rows.length; i++) {
            // Read again on each pass, because back re-shows More and the loop must click in its
            // current view.
            MoreFragment more = (MoreFragment) current(main);
            click(more.getView().findViewById(rows[i][0]));
            Fragment page = current(main);
            assertTrue(page instanceof TitleWithWebviewFragment);
            assertTrue(((TextView) page.getView().findViewById(R.id.txtBarTitle)).getText().toString().startsWith(titles[i]));
            String url = main.getString(rows[i][1]);
            assertEquals(url, web(page.getView(), R.id.webview).getLastLoadedUrl());
            // The replacement server serves each address with a title matching the screen title,
            // which shows the resource points at the expected page.
            assertTrue(page(url).contains("<title>" + titles[i] + "</title>"));
            click(page.getView().findViewById(R.id.imgBarLeft));
            assertTrue(current(main) instanceof MoreFragment);
        }
        click(current(main).getView().findViewById(R.id.clause));
        Fragment clause = current(main);
        assertTrue(clause instanceof ClsuseFragment);
        // The clause loads tandc_url into its web view.
        assertEquals(main.getString(R.string.tandc_url), web(clause.getView(), R.id.webview).getLastLoadedUrl());
    }

    @Test
    public void inAppBrowserOpensABannerPageWithTheLanguageAndClosesOnBack() throws Exception {
        MainActivity main = startApp();
        ViewPager pager = current(main).getView().findViewById(R.id.vpager);
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        drainStarted();
        click(shownPage(pager));
        Intent intent = nextStarted(main);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(server.base() + "/banner/1/", intent.getStringExtra("URL"));

        WebviewActivity browser = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        ShadowWebView web = web(browser.getWindow().getDecorView(), R.id.webview);
        // The browser appends the current language (zh-hant by default) as a query and sends the
        // App-Name header with the load.
        assertEquals(server.base() + "/banner/1/?lang=zh-hant", web.getLastLoadedUrl());
        assertEquals("AWC618", web.getLastAdditionalHttpHeaders().get("App-Name"));
        assertTrue(page(web.getLastLoadedUrl()).contains("<html>"));

        // The title bar's left button closes the browser activity.
        click(browser.findViewById(R.id.imgBarLeft));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void inAppBrowserAppendsTheLanguageToAnExistingQuery() {
        // When the address already has a query, the language is added after "&" instead of "?".
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class);
        it.putExtra("TITLE", "Page");
        it.putExtra("URL", server.base() + "/forum/?x=1");
        WebviewActivity browser = Robolectric.buildActivity(WebviewActivity.class, it).setup().get();
        assertEquals(server.base() + "/forum/?x=1&lang=zh-hant",
                web(browser.getWindow().getDecorView(), R.id.webview).getLastLoadedUrl());
    }

    /** Adds a WebViewFragment over the current screen the way its callers do. */
    private static WebViewFragment openWebFragment(MainActivity main, String url, int type) {
        // The content goes in the "Url" argument (an address or HTML text) and "Type" decides
        // where back leads.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("Url", url);
        args.putString("Title", "Page");
        args.putInt("Type", type);
        fragment.setArguments(args);
        // Hiding the current fragment and adding to the back stack lets the back key return to the
        // screen below.
        main.getSupportFragmentManager().beginTransaction().add(R.id.lyFragment, fragment)
                .hide(current(main)).addToBackStack("").commit();
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    private static void backKey(MainActivity main) {
        // Only ACTION_DOWN is sent, which is enough for the activity to handle back here.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void webFragmentLoadsAPageFollowsLinksInPlaceAndGoesBackByType() {
        MainActivity main = startApp();
        WebViewFragment page = openWebFragment(main, server.base() + "/app/", 0);
        ShadowWebView web = web(page.getView(), R.id.webView1);
        assertEquals(server.base() + "/app/", web.getLastLoadedUrl());
        // links, opaque ones too, are followed in place
        drainStarted();
        // Returning true means the link was handled by the client, which loaded it into the same
        // view.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(
                (WebView) page.getView().findViewById(R.id.webView1), "awc618:login"));
        assertEquals("awc618:login", web.getLastLoadedUrl());

        backKey(main);
        assertTrue(current(main) instanceof HomeFragment);

        openWebFragment(main, "<p>Registered</p>", 1);
        backKey(main);
        assertTrue(current(main) instanceof LoginFragment);

        openWebFragment(main, "<p>Paid</p>", 2);
        backKey(main);
        assertTrue(current(main) instanceof HomeFragment);
    }

    @Test
    public void campaignModeSendsTheStartToTheCampaignPageAndBackWhenOff() {
        config("campaign_mode_status", true);
        skipTutorial();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent intent = nextStarted(load);
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(load.isFinishing());

        ActivityController<CampaignActivity> campaign = Robolectric.buildActivity(CampaignActivity.class, intent).setup();
        // The campaign page gets the default language appended as "?lang=zh-hant".
        assertEquals(server.base() + "/campaign/?lang=zh-hant",
                web(campaign.get().getWindow().getDecorView(), R.id.webview).getLastLoadedUrl());

        config("campaign_mode_status", false);
        campaign.pause().resume();
        assertEquals(LoadActivity.class.getName(), nextStarted(campaign.get()).getComponent().getClassName());
        assertTrue(campaign.get().isFinishing());
    }

    @Test
    public void aCampaignAddressWithAQueryGetsTheLanguageAfterAnAmpersand() {
        config("campaign_mode_status", true);
        synchronized (server.data("shell")) {
            server.data("shell").root().getAsJsonObject("app_config").addProperty("campaign_url", "/campaign/?id=5");
        }
        skipTutorial();
        Intent intent = nextStarted(Robolectric.buildActivity(LoadActivity.class).setup().get());

        CampaignActivity campaign = Robolectric.buildActivity(CampaignActivity.class, intent).setup().get();
        assertEquals(server.base() + "/campaign/?id=5&lang=zh-hant",
                web(campaign.getWindow().getDecorView(), R.id.webview).getLastLoadedUrl());
    }

    @Test
    public void campaignModeTakesARunningScreenToTheCampaignPageOnResume() {
        ActivityController<MainActivity> controller = startMain();
        drainStarted();
        config("campaign_mode_status", true);
        controller.pause().resume();
        Intent intent = nextStarted(controller.get());
        assertEquals(CampaignActivity.class.getName(), intent.getComponent().getClassName());
        // The URL extra carries no language; CampaignActivity appends it when loading.
        assertEquals(server.base() + "/campaign/", intent.getStringExtra("URL"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aDownloadedUpdateIsOfferedForInstallThroughTheFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        Configure.updateApp = server.base() + "/blog/p101_1.png";
        UpdateService.startUpdateService(app);
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download runs asynchronously, so the test waits until notification 1's content
        // intent becomes the VIEW intent that installs the file.
        waitUntil(() -> Intent.ACTION_VIEW.equals(shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent().getAction()));
        Intent install = shadowOf(shadowOf(manager).getNotification(1).contentIntent).getSavedIntent();
        // The file is offered through a content URI with read permission granted, as a
        // FileProvider hands it out, not a file URI.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
