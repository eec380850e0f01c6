/*
 * Robolectric tests that start the main activity, open the news tab or the member activities menu
 * row, and check what the screens show and which intents, dialogs or server requests follow. Some
 * tests first edit the server's content tables while holding a lock. Each test then clicks through
 * the UI and calls settle, which runs queued main-looper work and pending fragment transactions
 * before it picks the visible screen. Pages inside the news pager are found by class among its
 * child fragments. Their WebView shadows give the last requested URL and the client, whose link
 * handling is called directly.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.bloghelper.PhotoViewerActivity;
import com.fenrono.app.android.dbclass.clsEvent;
import com.fenrono.app.android.fragment.AnnexlistFragment;
import com.fenrono.app.android.fragment.EventDetalFragment;
import com.fenrono.app.android.fragment.OnlineRegistration;
import com.fenrono.app.android.fragment.v2.ActivityEventFragment;
import com.fenrono.app.android.fragment.v2.AnnunciateFragment;
import com.fenrono.app.android.fragment.v2.annunciate.ActivityHighlightsDetailFragment;
import com.fenrono.app.android.fragment.v2.annunciate.AnnunciateMemberNoticeFragment;
import com.fenrono.app.android.fragment.v2.annunciate.wNewsDetailFragment;
import com.fenrono.app.android.unit.DataManager;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import fanclub.stub.Util;

/** News tab, member activities, event details and their attachments. */
public class NewsTest extends AppTestBase {

    @Before
    public void clearCaches() {
        // the app keeps loaded events in a static list; each test starts as a fresh app would
        DataManager.mColEvents = null;
    }

    @Test
    public void newsTabShowsItsWebPagesAndReloadsOnPull() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.lyNews).performClick();
        // The click only queues the fragment change; settle commits it, so the screen returned is
        // the one now on top.
        Fragment news = settle(main);
        assertTrue(news instanceof AnnunciateFragment);

        ViewPager pager = news.getView().findViewById(R.id.viewpager);
        // the privilege tab is gated to before 2021, so three tabs remain
        assertEquals(3, pager.getAdapter().getCount());
        // getPageTitle returns a CharSequence, so each title is turned into a String before it is
        // compared.
        assertEquals(main.getString(R.string.str_annunciate), pager.getAdapter().getPageTitle(0).toString());
        assertEquals(main.getString(R.string.activity_highlights), pager.getAdapter().getPageTitle(1).toString());
        assertEquals(main.getString(R.string.str_w_news), pager.getAdapter().getPageTitle(2).toString());

        String host = server.base();
        // The shadow WebView only records the URL it was asked to load and renders nothing, so
        // these checks show which list each page requested.
        assertEquals(host + "/newinfo/mem-notice/", loadedUrl(page(news, AnnunciateMemberNoticeFragment.class)));
        assertEquals(host + "/newinfo/mem-activity-highlights/", loadedUrl(page(news, ActivityHighlightsDetailFragment.class)));
        assertEquals(host + "/newinfo/w-news/", loadedUrl(page(news, wNewsDetailFragment.class)));
        // the pages are the server's lists (Traditional Chinese unless ?lang= says otherwise): public notices
        // only, newest first, with their attachments
        String notices = get(host + "/newinfo/mem-notice/");
        assertTrue(notices.contains("週年大會"));
        assertTrue(notices.contains("/notices/101/agenda.pdf"));
        // The order of the two indexOf results checks the newest-first rule: the renewal notice
        // must come after the entry that holds the /notices/101/ attachment.
        assertTrue(notices.indexOf("Card renewal") > notices.indexOf("/notices/101/"));
        assertFalse(notices.contains("Members' gift"));
        assertTrue(get(host + "/newinfo/w-news/").contains("New film"));

        // pulling the first page down reloads it; the spinner stops when the page has loaded
        Fragment first = page(news, AnnunciateMemberNoticeFragment.class);
        WebView web = first.getView().findViewById(R.id.webview);
        SwipeRefreshLayout pull = first.getView().findViewById(R.id.pullToRefreshWebView);
        // The spinner must be seen on first, so the later assertFalse proves onPageFinished turned
        // it off and not that it never started.
        waitUntil(pull::isRefreshing);
        // the page has loaded: the spinner stops
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertFalse(pull.isRefreshing());
        pullDown(pull);
        // Exactly one reload shows the pull reached the fragment's refresh listener, which
        // pullDown calls directly.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void newsPageLinksFollowTheLinkRules() {
        MainActivity main = startApp();
        main.findViewById(R.id.lyNews).performClick();
        Fragment news = settle(main);
        WebView web = page(news, AnnunciateMemberNoticeFragment.class).getView().findViewById(R.id.webview);
        // The client is called directly, as a tapped link would call it; a true result means the
        // app handled the URL and the WebView does not load it.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String host = server.base();

        // a pdf opens in the browser through the document viewer
        assertTrue(client.shouldOverrideUrlLoading(web, host + "/notices/101/agenda.pdf"));
        // getNextStartedActivity removes the intent it returns, so each check consumes one started
        // activity and later checks see only newer ones.
        Intent pdf = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.getDataString().startsWith("https://docs.google.com/viewer?url="));
        // an image opens the photo viewer
        assertTrue(client.shouldOverrideUrlLoading(web, host + "/awc618_app/Banner/banner1.png"));
        Intent photo = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(host + "/awc618_app/Banner/banner1.png", photo.getStringArrayExtra(PhotoViewerActivity.EXTRA_IMAGE_URL)[0]);
        // share links leave the app
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.addthis.com/share?u=1"));
        assertEquals("https://www.addthis.com/share?u=1", shadowOf(main).getNextStartedActivity().getDataString());
        // the login link asks the person to log in
        assertTrue(client.shouldOverrideUrlLoading(web, "awc618:login"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.str_not_login), shadowOf(dialog).getMessage().toString());
        // the first other link loads in place, later ones open a web screen titled like the tab
        assertTrue(client.shouldOverrideUrlLoading(web, host + "/notices/102/"));
        // The first plain link loads in the same WebView, and the null below confirms it started
        // no activity after the earlier intents were consumed.
        assertEquals(host + "/notices/102/", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(web, host + "/notices/103/"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(host + "/notices/103/", next.getStringExtra("URL"));
        // The web screen's title extra is the title of the tab the link came from, here the
        // notices tab.
        assertEquals(main.getString(R.string.str_annunciate), next.getStringExtra("TITLE"));
    }

    @Test
    public void memberActivitiesListOpensEventDetailAndAttachments() {
        // The edit happens inside a synchronized block on the content data, so any code that locks
        // the same object never sees it half done.
        synchronized (server.data("content")) {
            // Event 201 gets HTML content with an image on the test server, so the detail screen
            // has a picture to load.
            Util.find(server.data("content").table("events"), "ID", "201").addProperty("content",
                    "<p>Meet other members.</p><img src=\"" + server.base() + "/awc618_app/Banner/banner1.png\">");
        }
        MainActivity main = startApp();
        Fragment list = openMenuRow(main, R.id.layout_activity);
        assertTrue(list instanceof ActivityEventFragment);
        ListView rows = eventRows(list);
        // items leaves out the header and footer rows, so this waits until both events from the
        // server are in the adapter.
        waitUntil(() -> items(rows) == 2);
        // populateItems lays out the row views, so getChildAt returns real children instead of
        // null.
        shadowOf(rows).populateItems();
        // newest first, after the pull-to-refresh header row
        assertEquals("Spring gathering", text(rows.getChildAt(1), R.id.txtTitle));
        assertEquals("Charity walk", text(rows.getChildAt(2), R.id.txtTitle));
        // Each request is logged as "METHOD path", so this proves the list came from a POST to
        // getMemberEvents.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /awc618_app/AWC_WWW.asmx/getMemberEvents")));

        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Fragment detail = settle(main);
        assertTrue(detail instanceof EventDetalFragment);
        View v = detail.getView();
        assertEquals("Spring gathering", text(v, R.id.txtTitle));
        TextView content = v.findViewById(R.id.txtContent);
        assertTrue(content.getText().toString().startsWith("Meet other members."));
        // the picture in the HTML is shown in the text, fetched from the server
        assertEquals(1, ((android.text.Spanned) content.getText()).getSpans(0, content.length(), android.text.style.ImageSpan.class).length);
        waitUntil(() -> server.requests().contains("GET /awc618_app/Banner/banner1.png"));
        assertEquals("Date: 2025-04-12", text(v, R.id.txtEventDate));
        assertEquals("Start date: 2025-03-01", text(v, R.id.txtStartDate));
        assertEquals("End date: 2025-03-31", text(v, R.id.txtmEndDate));
        assertEquals("Venue: Club house", text(v, R.id.txtVenue));
        // Event 201 has an attachment, so its link is shown; the next test checks the opposite
        // case.
        assertEquals(View.VISIBLE, v.findViewById(R.id.annexlist).getVisibility());

        v.findViewById(R.id.annexlist).performClick();
        Fragment annex = settle(main);
        assertTrue(annex instanceof AnnexlistFragment);
        ListView annexRows = annex.getView().findViewById(R.id.annex_list);
        shadowOf(annexRows).populateItems();
        assertEquals(1, annexRows.getAdapter().getCount());
        // The annex list has no header, so its first attachment is child 0.
        assertEquals("Map", text(annexRows.getChildAt(0), R.id.listID));
        annexRows.performItemClick(annexRows.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opening an attachment sends a VIEW intent for the file's own URL under the event's path.
        assertEquals(server.base() + "/events/201/map.pdf", open.getDataString());
    }

    @Test
    public void eventWithoutAttachmentsHidesTheAttachmentLink() {
        MainActivity main = startApp();
        ListView rows = eventRows(openMenuRow(main, R.id.layout_activity));
        waitUntil(() -> items(rows) == 2);
        shadowOf(rows).populateItems();
        // Position 2 is the second event, because the header takes position 0.
        rows.performItemClick(rows.getChildAt(2), 2, 0);
        Fragment detail = settle(main);
        assertEquals("Charity walk", text(detail.getView(), R.id.txtTitle));
        assertEquals(View.GONE, detail.getView().findViewById(R.id.annexlist).getVisibility());
    }

    @Test
    public void noEventsShowsNoDataText() {
        synchronized (server.data("content")) {
            JsonArray events = server.data("content").table("events");
            while (events.size() > 0) events.remove(0);
        }
        MainActivity main = startApp();
        Fragment list = openMenuRow(main, R.id.layout_activity);
        TextView noData = list.getView().findViewById(R.id.txtNoData);
        // Both conditions are needed: the no-data text is checked only after the events request
        // has gone out, so a view that is visible before the response cannot pass the test too
        // early.
        waitUntil(() -> server.requests().stream().anyMatch(r -> r.contains("getMemberEvents")) && noData.getVisibility() == View.VISIBLE);
        assertEquals("No data", noData.getText().toString());
    }

    @Test
    public void joinAsksForLoginWhenLoggedOut() {
        MainActivity main = startApp();
        Fragment detail = openFirstEvent(main);
        rightButton(detail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.logcheck), shadowOf(dialog).getMessage().toString());
        // After the dialog, settle still returns the detail screen, so declining to log in does
        // not navigate away.
        assertTrue(settle(main) instanceof EventDetalFragment);
    }

    @Test
    public void joinOpensOnlineRegistrationWhenLoggedIn() {
        // The login happens before startApp, so the app starts in the logged-in state.
        login("A12345", "pass1234");
        MainActivity main = startApp();
        Fragment detail = openFirstEvent(main);
        rightButton(detail).performClick();
        Fragment reg = settle(main);
        assertTrue(reg instanceof OnlineRegistration);
        // The registration screen receives the chosen event as the parcelable argument "clsEvent";
        // ID 201 is the first row, "Spring gathering".
        assertEquals("201", ((clsEvent) reg.getArguments().getParcelable("clsEvent")).getID());
        // The detail screen is hidden, not removed, so settle skips it and returns the
        // registration screen as the top.
        assertTrue(detail.isHidden());
    }

    // ---- helpers ----

    /** The right button of a screen's title bar. */
    static View rightButton(Fragment screen) {
        return screen.getView().findViewById(R.id.titleBarView1).findViewById(R.id.imgBarRight);
    }

    /** Rows of a list without its pull-to-refresh header and footer. */
    static int items(ListView list) {
        // A null adapter counts as 0, so polling before the list is bound does not throw; for
        // example, 4 adapter rows with one header and one footer give 2.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private Fragment openFirstEvent(MainActivity main) {
        ListView rows = eventRows(openMenuRow(main, R.id.layout_activity));
        waitUntil(() -> items(rows) == 2);
        shadowOf(rows).populateItems();
        // Row 1 is the first event, because the header is at row 0.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        return settle(main);
    }

    private static ListView eventRows(Fragment list) {
        // The event ListView is found by android.R.id.list inside eventLayout.
        return (ListView) list.getView().findViewById(R.id.eventLayout).findViewById(android.R.id.list);
    }

    /** Taps a row of the left menu. */
    static Fragment openMenuRow(MainActivity main, int rowId) {
        main.getLeftMenuView().menu.getMenu().findViewById(rowId).performClick();
        return settle(main);
    }

    /** Runs pending work and returns the screen on top in lyFragment (the last one added that is not hidden). */
    static Fragment settle(MainActivity main) {
        // Idling runs posted main-thread work such as click handlers, which may queue fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().executePendingTransactions();
        // Committing transactions can post more main-thread work, so the looper is idled a second
        // time.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = null;
        // getFragments lists fragments in the order they were added, so the last visible one with
        // a view in lyFragment wins; the result is null if none matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.lyFragment && !f.isHidden() && f.getView() != null) top = f;
        }
        return top;
    }

    private static Fragment page(Fragment pager, Class<?> type) {
        // Pager pages are children of the news fragment, so they are searched in its child
        // fragment manager.
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        // A missing page fails the test with the page class's name and no NullPointerException.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static String loadedUrl(Fragment page) {
        return shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** A downward drag on the pull-to-refresh area. */
    private static void pullDown(SwipeRefreshLayout pull) {
        // One second of main-looper time is run first, so work queued earlier finishes before the
        // drag starts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drag(pull, 1200);
        // The drag of 1200 pixels is long enough to cross the layout's trigger distance and put it
        // into the refreshing state.
        assertTrue(pull.isRefreshing());
        // the layout tells its listener when the spinner's move into place ends; Robolectric draws no
        // frames, so that view animation never ends here: do what its end does
        try {
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed private field fails the test as an AssertionError.
            throw new AssertionError(e);
        }
    }

    /** A finger drag over {@code v} by {@code dy} pixels: down from its top edge when positive, else up from its bottom edge. */
    static void drag(View v, float dy) {
        // x is the view's horizontal centre, and y starts 10 pixels inside the edge the drag moves
        // away from; for example, height 800 and dy -300 run from y 790 to 490.
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // Twenty moves follow, 10 ms apart and each dy/20 further: with dy 1200 that is 60-pixel
        // steps, reaching y+1200 at t+200.
        for (int i = 1; i <= 20; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        }
        // The finger lifts at the end point at t+250, 50 ms after the last move.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        // Idling afterwards runs any work that the touch handling posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String get(String url) throws Exception {
        // try-with-resources closes both the Scanner and the stream, even when reading fails.
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            // The \A delimiter makes the whole body a single token; an empty body has no token, so
            // "" is returned.
            return s.hasNext() ? s.next() : "";
        }
    }
}
