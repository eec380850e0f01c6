/*
 * Tests the app's start-up in Robolectric against the server from AppTestBase. Each test builds
 * LoadActivity and reads the intent it started next, then either checks that intent or builds the
 * next activity from it. Server data is changed under a lock on its Store before an activity is
 * built, so the start calls see the change. Dialogs and timers move forward by idling the main
 * looper, and waitUntil polls for results that arrive later. The helpers at the end build the ad
 * and main screens and fake back presses, upward drags and page lookups.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.dbclass.clsAppAD;
import com.fenrono.app.android.fragment.HomeFragment;
import com.fenrono.app.android.view.BottomTabView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fanclub.stub.Reply;
import fanclub.stub.Store;
import sanvio.libs.util.FileUtils;

/** The app's start from LoadActivity, the tutorial, the splash ad, the main shell and Home. */
public class StartTest extends AppTestBase {

    // ---- start routing ----

    @Test
    public void firstRunOpensTheTutorialEvenWithAnAd() {
        // An AppAD row is present, yet a first run still goes to the tutorial rather than the ad.
        putAppAd();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = nextStarted(load);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The default here is true, so getting false proves the extra was put and set to false,
        // not just left out.
        assertFalse(next.getBooleanExtra("JustClose", true));
        assertTrue(load.isFinishing());
        // The default is again true, so false means LoadActivity itself stored ShowTutorial as
        // false before finishing.
        assertFalse(load.getSharedPreferences("Tutorial", 0).getBoolean("ShowTutorial", true));
    }

    @Test
    public void plainStartOpensMainAfterTheStartCalls() {
        skipTutorial();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = nextStarted(load);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flags so that only FLAG_ACTIVITY_CLEAR_TOP is tested, whatever other flags are
        // set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(load.isFinishing());
        // The joined request log is passed as the assertion message, so a failure prints every
        // call the start made.
        String log = String.join("\n", server.requests());
        assertTrue(log, log.contains("GET /apis/info.php?at=app_config"));
        assertTrue(log, log.contains("GET /apis/android_release.txt"));
        assertTrue(log, log.contains("POST /awc618_app/AWC_WWW.asmx/getMasterTable"));
        assertTrue(log, log.contains("POST /awc618_app/AWC_WWW.asmx/getMemberDetail"));
    }

    @Test
    public void appAdRowDownloadsTheImageAndOpensTheSplashAd() {
        skipTutorial();
        putAppAd();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent next = nextStarted(load);
        assertEquals(ADActivity.class.getName(), next.getComponent().getClassName());
        // The ad row travels to ADActivity as a parcelable extra, and its File field names the
        // image.
        clsAppAD ad = next.getParcelableExtra("ClsAppAD");
        assertEquals("ad1.png", ad.getFile());
        assertTrue(server.requests().contains("GET /awc618_app/AppAD/ad1.png"));
        // The image must be saved under the app's file root in AppAD, with a nonzero length.
        assertTrue(new File(FileUtils.getFileRootDir(load) + "AppAD/ad1.png").length() > 0);
    }

    @Test
    public void appAdFileOutsideTheAdFolderIsNotFetched() {
        skipTutorial();
        // putAppAd returns the row that sits in the table, so changing File here changes what the
        // server serves.
        putAppAd().addProperty("File", "../escape.png");
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(load).getComponent().getClassName());
        // A name with ".." is never requested, and the start falls through to MainActivity.
        assertFalse(String.join("\n", server.requests()).contains("escape.png"));
    }

    @Test
    public void appAdImageTheServerLacksOpensMain() {
        skipTutorial();
        // The server has no such image; the request is still made (checked below), and the start
        // opens MainActivity.
        putAppAd().addProperty("File", "missing.png");
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(load).getComponent().getClassName());
        assertTrue(server.requests().contains("GET /awc618_app/AppAD/missing.png"));
    }

    @Test
    public void newerReleaseAsksToUpdateAndOpensItsLink() {
        skipTutorial();
        Store shell = server.data("shell");
        // The same lock that putAppAd takes, held while the shared Store is edited.
        synchronized (shell) {
            JsonObject release = shell.root().getAsJsonObject("release");
            // A release version of 99 makes LoadActivity show the update dialog instead of moving
            // on.
            release.addProperty("version", 99);
            release.addProperty("url", "/app/latest.apk");
        }
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(load.getString(R.string.update_app_msg), shadowOf(dialog).getMessage().toString());
        // While the dialog is up, nothing has been started yet.
        assertNull(shadowOf(load).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted, which starts the link and finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(load).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The relative url from the release data is joined onto the server base.
        assertEquals(server.base() + "/app/latest.apk", view.getDataString());
        assertTrue(load.isFinishing());
    }

    @Test
    public void appConfigFailingTwiceClosesTheApp() {
        skipTutorial();
        // Every app_config call gets a 500 reply.
        server.action("/apis/info.php", "app_config", r -> Reply.status(500, "down"));
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        waitUntil(load::isFinishing);
        // Exactly two requests: one first try and one retry; then the app closes without starting
        // anything.
        assertEquals(2, server.requests().stream().filter(l -> l.contains("at=app_config")).count());
        assertNull(shadowOf(load).getNextStartedActivity());
    }

    // ---- tutorial ----

    @Test
    public void tutorialSkipShowsOnTheLastPageAndOpensMain() {
        // Without skipTutorial, LoadActivity opens the tutorial, and its intent then builds
        // TutorialActivity.
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, nextStarted(load)).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        View skip = tutorial.findViewById(R.id.btnSkip);
        int pages = pager.getAdapter().getCount();
        assertTrue(pages > 1);
        // The indicator layout holds one child per pager page.
        assertEquals(pages, ((LinearLayout) tutorial.findViewById(R.id.layoutPager)).getChildCount());
        assertEquals(View.GONE, skip.getVisibility());

        // Jumps to the last page; the idle that follows lets the page-change callback show the
        // skip button.
        pager.setCurrentItem(pages - 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    // ---- splash ad ----

    @Test
    public void splashAdShowsTheImageAndClosesByItsButton() {
        ADActivity ad = startAd();
        ImageView image = ad.findViewById(R.id.imgAD);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        ad.findViewById(R.id.imgColse).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
        // the auto-close time passing afterwards opens no second MainActivity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // getNextStartedActivity removes the intent it returns, so the earlier call already took
        // the first one; null here means no second start.
        assertNull(shadowOf(ad).getNextStartedActivity());
    }

    @Test
    public void splashAdClosesItselfAfterTheServerSeconds() {
        Store content = server.data("content");
        synchronized (content) {
            // The server sets the auto-close time to 3 seconds.
            content.root().addProperty("AppAD_AutoClose_Seconds", 3);
        }
        ADActivity ad = startAd();
        // At 2900 ms, below 3000, nothing has opened yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(ad).getNextStartedActivity());
        // A further 200 ms gives 3100 ms, past 3 seconds, so MainActivity opens and the ad
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    // ---- main shell ----

    @Test
    public void mainShellHasHomeTheTabBarAndAsksBeforeLeaving() {
        MainActivity main = startApp();
        // Home must be the fragment in the lyFragment container.
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.lyFragment);
        assertTrue(shown instanceof HomeFragment);
        BottomTabView tabs = main.findViewById(R.id.mainBarView1);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // These four tabs are visible at once; the shop tab depends on app_config and is polled
        // for below.
        for (int id : new int[]{R.id.lyNews, R.id.lyBlog, R.id.lyAwc, R.id.lyCalendar}) {
            assertEquals(View.VISIBLE, tabs.findViewById(id).getVisibility());
        }
        // app_config online_shop=true shows the shop tab
        waitUntil(() -> tabs.findViewById(R.id.lyShop).getVisibility() == View.VISIBLE);

        pressBack(main);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dialogdetail), shadowOf(ask).getMessage().toString());
        // The negative button keeps the app open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());

        pressBack(main);
        // The positive button on the second ask finishes MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyClosesAnOpenMenuFirst() {
        MainActivity main = startApp();
        // Opens the left menu so that the next back press has a menu to close.
        main.getLeftMenuView().menu.showMenu(false);
        pressBack(main);
        assertFalse(main.getLeftMenuView().menu.isMenuShowing());
        // No leave dialog appeared, so back was used up by closing the menu.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // ---- home ----

    @Test
    public void homeListsNoticesPagesOnPullAndOpensOneInTheBrowser() {
        // Adds ten older notices to the server's notices table, giving rows for a second page.
        Store content = server.data("content");
        synchronized (content) {
            JsonArray notices = content.table("notices");
            for (int i = 1; i <= 10; i++) {
                JsonObject n = new JsonObject();
                n.addProperty("ID", String.valueOf(200 + i));
                n.addProperty("post_title", "Older notice " + i);
                n.addProperty("post_content", "<p>Notice " + i + "</p>");
                n.addProperty("post_date", String.format("2024-01-%02d 10:00:00", i));
                n.addProperty("display_date", String.format("2024-01-%02d", i));
                n.addProperty("guid", "/notices/" + (200 + i) + "/");
                notices.add(n);
            }
        }
        MainActivity main = startAppShown();
        PullToRefreshListView pull = main.findViewById(R.id.listView1);
        ListView list = pull.getRefreshableView();
        // Item counts drop header and footer views, so 10 means exactly the first page of notices.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
        assertTrue(String.join("\n", server.requests()).contains("\"query_offset\":0"));

        // 13 notices, one for members only; drag up: the list scrolls to its end, then the next drags pull for more
        for (int i = 0; i < 6 && !server.requests().toString().contains("\"query_offset\":10"); i++) {
            // Each drag takes the list further toward its end; the loop stops once the offset-10
            // request is seen, after at most six drags.
            dragUp(pull);
        }
        // 13 notices less the members-only one leaves 12 rows: 10 from offset 0 plus 2 from offset
        // 10.
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 12);
        assertTrue(String.join("\n", server.requests()).contains("\"query_offset\":10"));

        // the newest notice is first (server rows are newest first, tc titles by default)
        list.performItemClick(null, 1, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The notice's guid is joined onto the server base, with a language query added.
        assertEquals(server.base() + "/notices/101/?lang=zh-hant", web.getStringExtra("URL"));
        assertEquals("週年大會", web.getStringExtra("TITLE"));
    }

    @Test
    public void homeBannersLoadTheirImagesAndOpenTheirLinks() {
        MainActivity main = startApp();
        ViewPager banners = main.findViewById(R.id.vpager);
        // The server serves two banners.
        waitUntil(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // One indicator node per banner.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.lyNodes)).getChildCount());
        waitUntil(() -> server.requests().contains("GET /awc618_app/Banner/banner1.png"));

        // Clicks the banner page currently on screen, which opens the first banner's link.
        shownPage(banners).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.base() + "/banner/1/", web.getStringExtra("URL"));

        // the second banner has no link: a tap opens nothing
        banners.setCurrentItem(1);
        // Gives the pager time to move so that page 1 sits at its new left edge before shownPage
        // looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shownPage(banners).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Puts the server's sample AppAD row in place and returns it (callers may still change it). */
    private JsonObject putAppAd() {
        // Locks the content Store while its tables are read and changed.
        Store content = server.data("content");
        synchronized (content) {
            // deepCopy keeps later edits to the returned row away from the _AppAD_example sample.
            JsonObject row = content.root().getAsJsonArray("_AppAD_example").get(0).getAsJsonObject().deepCopy();
            content.table("AppAD").add(row);
            return row;
        }
    }

    /**
     * startApp(), but the AsyncTasks MainActivity starts run once its window is shown, as they end on a device:
     * NoticeLayout ignores a reply that comes before it is attached to the window.
     */
    private MainActivity startAppShown() {
        skipTutorial();
        Intent intent = nextStarted(Robolectric.buildActivity(LoadActivity.class).setup().get());
        // While MainActivity is set up, AsyncTasks are queued here instead of being run.
        List<Runnable> later = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(later::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Switches back to running tasks at once before the queued ones run, so any task they
        // start also runs directly.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The window is shown by now, so the replies reach a NoticeLayout that is attached.
        later.forEach(Runnable::run);
        return main;
    }

    /**
     * Puts an ad row in place and builds ADActivity from the intent LoadActivity starts.
     */
    private ADActivity startAd() {
        skipTutorial();
        putAppAd();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        return Robolectric.buildActivity(ADActivity.class, nextStarted(load)).setup().get();
    }

    private static void pressBack(MainActivity main) {
        // Only a key-down event is sent; the idle then lets the resulting dialog or menu change
        // take effect.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the pager's current item. */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, each one pager width apart, so the current one starts at
            // item times width; with a width of 1080 and item 1, that child's left is 1080.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        // No child sits at that position, for example while the pager is still moving.
        throw new AssertionError("no page shown");
    }

    /** A finger drag upwards over the view, from near its bottom to near its top. */
    private static void dragUp(View view) {
        // Drags down the middle of the view, 5 pixels in from its bottom and top edges.
        int x = view.getWidth() / 2;
        float from = view.getHeight() - 5, to = 5;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Twenty moves 20 ms apart; with a height of 800, each step rises (795 − 5) / 20 = 39.5
        // pixels.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 20, 0));
        }
        // The finger lifts at 420 ms, 20 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, to, 0));
        // Idling one second lets the scroll and any pull-to-refresh work that was posted finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
