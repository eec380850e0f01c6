/*
 * Robolectric tests that drive MainActivity through the calendar tab and the AWC tab against the
 * stub server from AppTestBase, checking what lands in SQLite, on screen, in started intents and
 * in the server's own tables. Each test follows the same order: seed or edit server data under its
 * lock, start the app, click into a screen, let settle(main) hand back the fragment now shown,
 * then waitUntil the asynchronous load has filled the views before asserting. The helpers below
 * are shared by the tests: openTrack walks to a track detail, assertLoginAsked checks and clears
 * the login prompt, and markedDays and tapDay reach into the calendar grid by reflection and by
 * touch geometry.
 */
package com.fenrono.app.android;

import static com.fenrono.app.android.NewsTest.items;
import static com.fenrono.app.android.NewsTest.openMenuRow;
import static com.fenrono.app.android.NewsTest.rightButton;
import static com.fenrono.app.android.NewsTest.settle;
import static com.fenrono.app.android.NewsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrono.app.android.dbclass.clsAttachment;
import com.fenrono.app.android.dbhelper.AndyVideosHandler;
import com.fenrono.app.android.dbhelper.SysEventsHandler;
import com.fenrono.app.android.fragment.AndyTrackDetailFragment;
import com.fenrono.app.android.fragment.NewsCommentFragment;
import com.fenrono.app.android.fragment.SysEventDetalFragment;
import com.fenrono.app.android.fragment.SysEventFragment;
import com.fenrono.app.android.fragment.SysEventListFragment;
import com.fenrono.app.android.fragment.TrackFragment;
import com.fenrono.app.android.unit.DataManager;
import com.fenrono.app.android.view.SysEventView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import fanclub.stub.Util;

/** Calendar, the AWC page with its track, comments and videos. */
public class CalendarAwcTest extends AppTestBase {
    /**
     * Formats in the JVM's default time zone; the same formatter both seeds event dates and builds
     * the strings compared against the views, so the two always agree.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Before
    public void clearCaches() {
        // the app keeps loaded tracks in a static list; each test starts as a fresh app would
        DataManager.mColAndyTracks = null;
    }

    // ---- calendar ----

    @Test
    public void calendarSyncsEventsMarksDaysAndListsTheDay() throws Exception {
        Calendar today = Calendar.getInstance();
        Calendar other = (Calendar) today.clone();
        // Picks another day of the same month: the 1st, or the 2nd when today is the 1st (today 15
        // gives 1; today 1 gives 2), so the two events never share a cell.
        other.set(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        addSysEvent("T1", "Fan meeting", DAY.format(today.getTime()));
        addSysEvent("T2", "Radio show", DAY.format(other.getTime()));

        MainActivity main = startApp();
        main.findViewById(R.id.lyCalendar).performClick();
        Fragment cal = settle(main);
        assertTrue(cal instanceof SysEventFragment);
        LinearLayout day = cal.getView().findViewById(R.id.lyEvents);
        // Events load asynchronously after the sync, so this polls until today's single event is
        // listed.
        waitUntil(() -> day.getChildCount() == 1);
        // the server's events are now in SQLite; today's event is listed
        assertEquals(4, new SysEventsHandler(main).getAllSysEvents().size());
        assertEquals("Fan meeting", text(day.getChildAt(0), R.id.txtTitle));
        assertEquals(DAY.format(today.getTime()), text(day.getChildAt(0), R.id.txtStartTime));

        // the grid marks both event days of this month, and no other
        SysEventView grid = cal.getView().findViewById(R.id.calendarView);
        // markedDays draws the grid first, since the marks only exist after a draw.
        List<String> marked = markedDays(grid);
        assertEquals(2, marked.size());
        assertTrue(marked.contains(DAY.format(today.getTime())) && marked.contains(DAY.format(other.getTime())));

        // tapping the other day lists its event instead
        tapDay(grid, other);
        // The day list is replaced, not appended to, so only the tapped day's event remains.
        assertEquals(1, day.getChildCount());
        assertEquals("Radio show", text(day.getChildAt(0), R.id.txtTitle));

        // month back and forth
        TextView month = cal.getView().findViewById(R.id.calendarCenter);
        String[] months = main.getResources().getStringArray(R.array.months);
        Calendar before = (Calendar) today.clone();
        // Moving to day 1 before subtracting a month keeps the roll-back exact; from the 31st,
        // add(MONTH, -1) would clamp into a shorter month, and the cell walk below needs the 1st.
        before.set(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.MONTH, -1);
        cal.getView().findViewById(R.id.calendarLeft).performClick();
        // The label is the month name from R.array.months, indexed by the 0-based Calendar.MONTH,
        // then a space and the year.
        assertEquals(months[before.get(Calendar.MONTH)] + " " + before.get(Calendar.YEAR), month.getText().toString());
        // the earlier month's 42 cells (from the Sunday on or before its 1st) mark the event days among them
        Calendar cell = (Calendar) before.clone();
        // Calendar.SUNDAY is 1, so this steps back to the Sunday on or before the 1st; a 1st on
        // Wednesday (4) moves back 3 days.
        cell.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - cell.get(Calendar.DAY_OF_WEEK));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 42; i++, cell.add(Calendar.DAY_OF_MONTH, 1)) shown.add(DAY.format(cell.getTime()));
        List<String> expected = new ArrayList<>();
        // Both events sit on the 1st or 2nd of the current month, so they appear in the earlier
        // month's 42 cells only when its trailing week reaches into this month; expected is sorted
        // because the yyyy-MM-dd strings sort in date order, as the grid cells do.
        for (Calendar c : new Calendar[]{other, today}) if (shown.contains(DAY.format(c.getTime()))) expected.add(DAY.format(c.getTime()));
        java.util.Collections.sort(expected);
        assertEquals(expected, markedDays(grid));
        // One step right returns to the current month shown at the start.
        cal.getView().findViewById(R.id.calendarRight).performClick();
        assertEquals(months[today.get(Calendar.MONTH)] + " " + today.get(Calendar.YEAR), month.getText().toString());
    }

    @Test
    public void calendarSyncAsksOnlyForChangesAndDropsDeletedEvents() {
        MainActivity main = startApp();
        main.findViewById(R.id.lyCalendar).performClick();
        settle(main);
        // The first visit stores the two seeded events.
        waitUntil(() -> new SysEventsHandler(main).getAllSysEvents().size() == 2);

        // the server deletes E1 and adds a new one; the next visit sends the last update time it holds
        synchronized (server.data("content")) {
            JsonObject e1 = Util.find(server.data("content").table("SysEvents"), "EventID", "E1");
            // Marking E1 deleted with a later update time makes it part of the next change set.
            e1.addProperty("IsDelete", 1);
            e1.addProperty("UpdateDateTime", "2025-06-01 00:00:00");
        }
        addSysEvent("T3", "Signing", "2025-07-01");
        main.findViewById(R.id.lyCalendar).performClick();
        settle(main);
        // Waits for the second sync request, the one made by this visit.
        waitUntil(() -> server.requests().stream().filter(r -> r.contains("/getSysEvents")).count() == 2);
        String last = server.requests().stream().filter(r -> r.contains("/getSysEvents")).reduce((a, b) -> b).get();
        // The time sent is the one held from the first sync; E1's change and T3 both carry later
        // update times, so the server returns them as changes.
        assertTrue(last, last.contains("2025-02-01 00:00:00"));
        // Still two rows: E1 was dropped, T3 was added, E2 stayed.
        waitUntil(() -> new SysEventsHandler(main).getAllSysEvents().size() == 2);
        List<String> ids = new ArrayList<>();
        new SysEventsHandler(main).getAllSysEvents().forEach(e -> ids.add(e.getEventID()));
        assertTrue(ids.toString(), ids.contains("E2") && ids.contains("T3"));
    }

    @Test
    public void calendarListModeOpensEventDetailThatAddsToTheDeviceCalendar() {
        MainActivity main = startApp();
        main.findViewById(R.id.lyCalendar).performClick();
        Fragment cal = settle(main);
        cal.getView().findViewById(R.id.btnChangeCalendarMode).performClick();
        Fragment list = settle(main);
        assertTrue(list instanceof SysEventListFragment);
        ListView rows = list.getView().findViewById(R.id.listView1);
        waitUntil(() -> items(rows) == 2);
        // The list mode loads its rows from this endpoint.
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("POST /awc618_app/AWC_WWW.asmx/getSysEventList")));
        // populateItems creates the row views so getChildAt can read them.
        shadowOf(rows).populateItems();
        // titles in the app's language (Traditional Chinese by default)
        assertEquals("演唱會", text(rows.getChildAt(0), R.id.txtTitle));
        assertEquals("生日會", text(rows.getChildAt(1), R.id.txtTitle));

        // Position 1 is the second row, the birthday event.
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Fragment detail = settle(main);
        assertTrue(detail instanceof SysEventDetalFragment);
        assertEquals("生日會", text(detail.getView(), R.id.txtTitle));
        assertEquals("2025-09-27", text(detail.getView(), R.id.txtStartTime));
        assertEquals("生日會", text(detail.getView(), R.id.txtDesc));
        // The detail view fetches the event photo from the server.
        waitUntil(() -> server.requests().contains("GET /awc618_app/SysEvents/sysevent1.png"));

        // The right header button builds the add-to-calendar intent rather than writing to the
        // calendar itself.
        rightButton(detail).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, add.getAction());
        assertEquals("vnd.android.cursor.item/event", add.getType());
        assertEquals("生日會", add.getCharSequenceExtra("title").toString());
        // An all-day event: begin and end are both local midnight of 2025-09-27 in milliseconds,
        // from the day helper.
        assertEquals(day("2025-09-27"), add.getLongExtra("beginTime", 0));
        assertEquals(day("2025-09-27"), add.getLongExtra("endTime", 0));
        assertTrue(add.getBooleanExtra("allDay", false));
    }

    // ---- AWC page ----

    @Test
    public void awcPageSwitchesBetweenItsFourPanes() {
        MainActivity main = startApp();
        main.findViewById(R.id.lyAwc).performClick();
        Fragment awc = settle(main);
        assertTrue(awc instanceof TrackFragment);
        View v = awc.getView();
        // About is open first
        assertFalse(v.findViewById(R.id.btnAbouthua).isEnabled());
        assertVisible(v, R.id.lyTarck1);

        v.findViewById(R.id.btnDonation).performClick();
        assertVisible(v, R.id.viewDonation);
        String donation = text(v, R.id.textDonation);
        // The donation text is multi-line; this checks one of its lines, led by a newline.
        assertTrue(donation, donation.contains("\n- Donations are made at the fan club office."));

        v.findViewById(R.id.btnTrack).performClick();
        assertVisible(v, R.id.andyTrackLayout);
        v.findViewById(R.id.btnVideohua).performClick();
        assertVisible(v, R.id.andyVideoLayout);
        // After switching, Video is disabled as the selected pane and About is enabled again.
        assertFalse(v.findViewById(R.id.btnVideohua).isEnabled());
        assertTrue(v.findViewById(R.id.btnAbouthua).isEnabled());
    }

    @Test
    public void trackListOpensDetailAndALikeIsCountedAtTheServer() {
        login("A12345", "pass1234");
        MainActivity main = startApp();
        // Position 1 is the first track, per the openTrack contract.
        Fragment detail = openTrack(main, 1);
        View v = detail.getView();
        assertEquals("Studio day", text(v, R.id.txtTitle));
        assertEquals("2025-02-15 12:00:00", text(v, R.id.txtDisplayDate));
        assertEquals("A day in the studio.", text(v, R.id.txtContent).trim());
        // The seeded post starts with three likes.
        assertEquals("3 likes", text(v, R.id.txtLike));

        v.findViewById(R.id.imgLike).performClick();
        // The count updates only once the server answers, so this polls.
        waitUntil(() -> text(v, R.id.txtLike).equals("4 likes"));
        // After one like the button stays disabled.
        assertFalse(v.findViewById(R.id.imgLike).isEnabled());
        JsonArray likes = server.data("content").table("likes");
        assertEquals(1, likes.size());
        // pid 301 is the ID of the opened track; login_id is the logged-in user.
        assertEquals("301", likes.get(0).getAsJsonObject().get("pid").getAsString());
        assertEquals("A12345", likes.get(0).getAsJsonObject().get("login_id").getAsString());
    }

    @Test
    public void likeAndAttachmentsAskForLoginWhenLoggedOut() {
        MainActivity main = startApp();
        View v = openTrack(main, 1).getView();
        v.findViewById(R.id.imgLike).performClick();
        // Logged out, tapping like shows the login prompt; the helper clears it so the next check
        // sees a fresh dialog.
        assertLoginAsked(main);
        ViewGroup tiles = v.findViewById(R.id.lyAttachment);
        waitUntil(() -> tiles.getChildCount() == 2);
        tiles.getChildAt(0).performClick();
        assertLoginAsked(main);
        // No album or player was started for the logged-out tap.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        // No like request reached the server.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/LikePost")));
    }

    @Test
    public void trackAttachmentsOpenThePhotoAlbumOrTheVideo() {
        login("A12345", "pass1234");
        MainActivity main = startApp();
        View v = openTrack(main, 1).getView();
        ViewGroup tiles = v.findViewById(R.id.lyAttachment);
        waitUntil(() -> tiles.getChildCount() == 2);

        tiles.getChildAt(0).performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoAlbumsActivity.class.getName(), album.getComponent().getClassName());
        ArrayList<clsAttachment> photos = album.getParcelableArrayListExtra("ColAttachments");
        assertEquals(1, photos.size());
        // Attachment image paths are made absolute against the server base.
        assertEquals(server.base() + "/awc618_app/AndyVideo/video1.png", photos.get(0).getImage());
        // Current 0 opens the album at its first photo.
        assertEquals(0, album.getIntExtra("Current", -1));

        tiles.getChildAt(1).performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        // The video tile opens the clip in any video player via ACTION_VIEW.
        assertEquals(server.base() + "/awc618_app/AndyVideo/clip1.mp4", video.getDataString());
    }

    @Test
    public void trackListLoadsTheNextPageOnPullUp() {
        synchronized (server.data("content")) {
            JsonArray tracks = server.data("content").table("tracks");
            for (int i = 10; i < 20; i++) {
                // Ten more tracks, IDs 310 to 319, dated 2024-12-10 to 2024-12-19, all older than
                // the seeded ones; with them the list holds twelve.
                tracks.add(Util.obj("ID", "3" + i, "post_title", "Day " + i, "post_date", "2024-12-" + i + " 10:00:00",
                        "post_content", "<p>Day.</p>", "attachments", new JsonArray()));
            }
        }
        MainActivity main = startApp();
        main.findViewById(R.id.lyAwc).performClick();
        Fragment awc = settle(main);
        awc.getView().findViewById(R.id.btnTrack).performClick();
        ListView rows = awc.getView().findViewById(R.id.andyTrackLayout).findViewById(android.R.id.list);
        // The first page shows ten tracks.
        waitUntil(() -> items(rows) == 10);
        com.handmark.pulltorefresh.library.PullToRefreshListView pull = awc.getView().findViewById(R.id.andyTrackLayout).findViewById(R.id.listView1);
        // scroll to the end, then pull up
        rows.setSelection(items(rows));
        // Lets the scroll settle before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // A negative drag pulls up from the bottom.
        NewsTest.drag(pull, -1200);
        // The second page brings the remaining two, for twelve.
        waitUntil(() -> items(rows) == 12);
        shadowOf(rows).populateItems();
        // newest first across both pages
        assertEquals("Studio day", text(rows.getChildAt(1), R.id.txtTitle));
        // Day 10 is the oldest of the twelve, so it comes last.
        assertEquals("Day 10", text(rows.getChildAt(12), R.id.txtTitle));
        // The second page request asks from offset 10, right after the first ten.
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("/getAndyTrack") && r.contains("\"query_offset\":10")));
    }

    // ---- comments ----

    @Test
    public void commentsListAndSendingACommentStoresItAtTheServer() {
        login("A12345", "pass1234");
        MainActivity main = startApp();
        View detail = openTrack(main, 1).getView();
        detail.findViewById(R.id.imgComment).performClick();
        Fragment comments = settle(main);
        assertTrue(comments instanceof NewsCommentFragment);
        View v = comments.getView();
        String label = main.getString(R.string.str_comment);
        // The header shows the comment count before the localized label; one comment is seeded.
        assertEquals("1 " + label, text(v, R.id.txtHead));
        ListView rows = v.findViewById(R.id.listView1);
        shadowOf(rows).populateItems();
        assertEquals("Fan(A12345)", text(rows.getChildAt(0), R.id.txtUserName));
        assertEquals("Great day!", text(rows.getChildAt(0), R.id.txtContent));

        ((EditText) v.findViewById(R.id.editContent)).setText("See you soon");
        v.findViewById(R.id.imgSend).performClick();
        // The header count goes up only after the server stores the comment.
        waitUntil(() -> text(v, R.id.txtHead).equals("2 " + label));
        JsonObject stored = Util.find(server.data("content").table("comments"), "comment_content", "See you soon");
        assertNotNull(stored);
        assertEquals("301", stored.get("pid").getAsString());
        assertEquals("A12345", stored.get("comment_author").getAsString());
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getAdapter().getCount());
        // The new comment's place in the list is not fixed, so either of the two rows may hold it.
        assertTrue(text(rows.getChildAt(0), R.id.txtContent).equals("See you soon") || text(rows.getChildAt(1), R.id.txtContent).equals("See you soon"));
        // A sent comment clears the input.
        assertEquals("", ((EditText) v.findViewById(R.id.editContent)).getText().toString());
    }

    @Test
    public void sendingACommentNeedsLoginAndText() {
        MainActivity main = startApp();
        openTrack(main, 1).getView().findViewById(R.id.imgComment).performClick();
        View v = settle(main).getView();
        v.findViewById(R.id.imgSend).performClick();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // With an empty input, tapping send shows no dialog at all, not even the login prompt.
        assertTrue(shown == null || !shown.isShowing());
        ((EditText) v.findViewById(R.id.editContent)).setText("Hello");
        v.findViewById(R.id.imgSend).performClick();
        assertLoginAsked(main);
        // No comment request was made while logged out.
        assertFalse(server.requests().stream().anyMatch(r -> r.contains("/AddComment")));
        // The typed text is kept for after login.
        assertEquals("Hello", ((EditText) v.findViewById(R.id.editContent)).getText().toString());
    }

    @Test
    public void aCommentTheServerRejectsShowsAnErrorAndKeepsTheText() {
        login("A12345", "pass1234");
        MainActivity main = startApp();
        openTrack(main, 1).getView().findViewById(R.id.imgComment).performClick();
        View v = settle(main).getView();
        // the post is withdrawn at the server meanwhile
        synchronized (server.data("content")) {
            // Removing track 301 at the server makes it refuse a comment on that post.
            Util.remove(server.data("content").table("tracks"), "ID", "301");
        }
        ((EditText) v.findViewById(R.id.editContent)).setText("Hello");
        v.findViewById(R.id.imgSend).performClick();
        // The rejection is reported in a toast, polled until it appears.
        waitUntil(() -> main.getString(R.string.comment_error).equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at one.
        assertEquals("1 Comments", text(v, R.id.txtHead));
        assertEquals("Hello", ((EditText) v.findViewById(R.id.editContent)).getText().toString());
        // Nothing was stored at the server.
        assertEquals(1, server.data("content").table("comments").size());
    }

    // ---- videos ----

    @Test
    public void videoGridShowsPublishedVideosAndPlaysOne() {
        synchronized (server.data("content")) {
            JsonArray videos = server.data("content").table("AndyVideos");
            // V3 is unpublished and V4 is published but expired in 2021.
            videos.add(video("V3", "Draft", 0, "2020-01-01", "2099-12-31"));
            videos.add(video("V4", "Old clip", 1, "2020-01-01", "2021-01-01"));
        }
        login("A12345", "pass1234");
        MainActivity main = startApp();
        Fragment awc = openMenuRow(main, R.id.layout_videochannel);
        assertTrue(awc instanceof TrackFragment);
        assertVisible(awc.getView(), R.id.andyVideoLayout);
        GridView grid = awc.getView().findViewById(R.id.andyVideoLayout).findViewById(R.id.gridview);
        // The grid shows the two seeded videos only.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        // unpublished rows are not kept in SQLite; of the rest only those in their date range are shown
        assertEquals(3, rowCount(main, "AndyVideos"));
        shadowOf(grid).populateItems();
        assertEquals("幕後", text(grid.getChildAt(0), R.id.txtName));
        assertEquals("2025-02-10", text(grid.getChildAt(0), R.id.txtDate));
        assertEquals("訪問", text(grid.getChildAt(1), R.id.txtName));

        // Position 1 is the second grid item.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(server.base() + "/awc618_app/AndyVideo/clip1.mp4", play.getDataString());
    }

    @Test
    public void videoGridResyncsOnPullAndAsksForLoginToPlay() {
        MainActivity main = startApp();
        Fragment awc = openMenuRow(main, R.id.layout_videochannel);
        GridView grid = awc.getView().findViewById(R.id.andyVideoLayout).findViewById(R.id.gridview);
        // The first load must finish before V5 is added, so the pull is what fetches it.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        synchronized (server.data("content")) {
            server.data("content").table("AndyVideos").add(video("V5", "New song", 1, "2020-01-01", "2099-12-31"));
        }
        com.handmark.pulltorefresh.library.PullToRefreshGridView pull = awc.getView().findViewById(R.id.gridTrack);
        // A positive drag pulls down, which resyncs.
        NewsTest.drag(pull, 1200);
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        String last = server.requests().stream().filter(r -> r.contains("/getAndyVideos")).reduce((a, b) -> b).get();
        // The resync sends the update time held from the first sync, earlier than V5's, so V5
        // comes back.
        assertTrue(last, last.contains("2025-02-10 00:00:00"));

        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Logged out, playing a video shows the login prompt instead.
        assertLoginAsked(main);
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    // ---- helpers ----

    /** AWC tab, Track pane, then the row at list position {@code position} (1 = first track). */
    private Fragment openTrack(MainActivity main, int position) {
        main.findViewById(R.id.lyAwc).performClick();
        Fragment awc = settle(main);
        awc.getView().findViewById(R.id.btnTrack).performClick();
        ListView rows = awc.getView().findViewById(R.id.andyTrackLayout).findViewById(android.R.id.list);
        // Waits for the two seeded tracks before clicking one.
        waitUntil(() -> items(rows) == 2);
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(position), position, 0);
        Fragment detail = settle(main);
        assertTrue(detail instanceof AndyTrackDetailFragment);
        // The detail is ready once its scroll view is shown and the title is filled.
        waitUntil(() -> detail.getView().findViewById(R.id.scrollView).getVisibility() == View.VISIBLE
                && text(detail.getView(), R.id.txtTitle).length() > 0);
        return detail;
    }

    private static void assertLoginAsked(MainActivity main) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The dialog must carry the app's login-check message, not just any dialog.
        assertEquals(main.getString(R.string.logcheck), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Without the reset, getLatestAlertDialog would keep returning this dialog, and a later
        // check would pass without a new prompt.
        ShadowAlertDialog.reset();
    }

    private static void assertVisible(View screen, int paneId) {
        // Exactly one of the four panes is VISIBLE and the other three are GONE.
        for (int id : new int[]{R.id.lyTarck1, R.id.viewDonation, R.id.andyTrackLayout, R.id.andyVideoLayout}) {
            assertEquals(id == paneId ? View.VISIBLE : View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    private void addSysEvent(String id, String title, String date) {
        synchronized (server.data("content")) {
            // The title is repeated in all four languages and as the description, so the test
            // reads the same text whatever language is active; the update time is 2025-03-01.
            server.data("content").table("SysEvents").add(Util.obj("EventID", id, "Title_tc", title, "Title_sc", title, "Title_en", title,
                    "Title_jp", title, "Desc_tc", title, "Desc_sc", title, "Desc_en", title, "Desc_jp", title, "Photo", "sysevent1.png",
                    "StartTime", date, "EndTime", date, "CreateDateTime", "2025-03-01 00:00:00", "UpdateDateTime", "2025-03-01 00:00:00",
                    "RecordTimeStamp", "2025-03-01 00:00:00", "IsDelete", 0));
        }
    }

    private static JsonObject video(String id, String title, int published, String start, String expire) {
        // IsPublish and the StartDate to ExpireDate range decide whether a video is stored and
        // shown; every video points to the same clip and photo.
        return Util.obj("VideoID", id, "PublishDate", "2025-03-01", "StartDate", start, "ExpireDate", expire, "Title_tc", title,
                "Title_sc", title, "Title_en", title, "Title_jp", title, "Photo", "video1.png", "VideoType", "mp4",
                "Video", "/awc618_app/AndyVideo/clip1.mp4", "IsPublish", published, "Remark", "", "CreateDateTime", "2025-03-01 00:00:00",
                "UpdateDateTime", "2025-03-01 00:00:00", "RecordTimeStamp", "2025-03-01 00:00:00");
    }

    private static int rowCount(MainActivity main, String table) {
        // Counts rows in the named table of the database opened through AndyVideosHandler; the try
        // block closes the cursor.
        try (android.database.Cursor c = new AndyVideosHandler(main).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static long day(String yyyyMMdd) {
        try {
            // Local midnight of the given day in milliseconds, matching what the event intent
            // carries.
            return DAY.parse(yyyyMMdd).getTime();
        } catch (java.text.ParseException e) {
            // A bad date fails the test here, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The days the grid marks, as drawn (the marks are worked out when the view draws). */
    private static List<String> markedDays(SysEventView grid) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured grid still gets a
        // 1x1 canvas to draw into.
        grid.draw(new Canvas(Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), Bitmap.Config.ARGB_8888)));
        // The cells are held in the private field date declared on SanvioCalendarView, so it is
        // looked up on that class, not on SysEventView.
        java.lang.reflect.Field f = sanvio.libs.view.SanvioCalendarView.class.getDeclaredField("date");
        f.setAccessible(true);
        List<String> days = new ArrayList<>();
        for (Object cell : (Object[]) f.get(grid)) {
            // A nonzero mMark means the cell is marked; mLocaleString is the cell's day string,
            // compared with DAY-formatted dates by the callers.
            if (cell.getClass().getField("mMark").getInt(cell) != 0) days.add((String) cell.getClass().getField("mLocaleString").get(cell));
        }
        return days;
    }

    /** A finger tap on the grid cell of {@code day} (a day of the month shown: 6 weeks of 7 days, Sunday first, under a header row). */
    private static void tapDay(SysEventView grid, Calendar day) {
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Leading cells before the 1st number DAY_OF_WEEK minus SUNDAY; with the 1st on a
        // Wednesday (4) there are three, so day 15 is index 3 + 14 = 17, column 17 % 7 = 3 and row
        // 17 / 7 = 2.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
        // The header is taken as two text lines of 14sp, turned into pixels by the scaled density.
        float header = 2 * 14f * grid.getResources().getDisplayMetrics().scaledDensity;
        float cellW = grid.getWidth() / 7f, cellH = (grid.getHeight() - header) / 6f;
        // The tap lands in the centre of the cell.
        float x = cellW * (index % 7) + cellW / 2, y = header + cellH * (index / 7) + cellH / 2;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down and an up at the same point 50 ms apart make one tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the tap posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
