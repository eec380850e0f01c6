/*
 * Robolectric tests drive the blog screens the way a person would, through the blog tab, post list
 * and detail, comments, replies, the bar tabs, search, viewers and notification taps, checking
 * both the views and the rows the test server stored. Each test starts from openBlog or startApp,
 * then moves by clicks and simulated drags. After each step it waits for the views with idle and
 * the base class's waitUntil. Helpers read list items by type (Blog for posts, BlogComment for
 * comments) so the same checks work on every screen. The server's tables and request log, plus
 * static app fields such as Configure.block_users, are shared across tests, so tests run in a
 * fixed name order.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenrono.app.android.blog.SubCommentActivity;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.blogclass.BlogComment;
import com.fenrono.app.android.bloghelper.PhotoViewerActivity;
import com.fenrono.app.android.fragment.BlogDetailFragment;
import com.fenrono.app.android.fragment.CollectFragment;
import com.fenrono.app.android.fragment.CommentFragment;
import com.fenrono.app.android.fragment.HideFragment;
import com.fenrono.app.android.fragment.MemberFragment;
import com.fenrono.app.android.fragment.SearchFragment;
import com.fenrono.app.android.fragment.SubCommetFragment;
import com.fenrono.app.android.jpush.receiver.MyReceiver;
import com.fenrono.app.android.shophelper.ShopPhotoViewerActivity;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.DataManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Blog reading: BlogActivity from the Blog tab, post list and detail, comments, replies, the bar, search and pushes.
 * The app's static state lives as long as the test sandbox; in name order the first test is a guest reading
 * comments, who meets the app's settings as a fresh start does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlogTest extends AppTestBase {

    // ---- helpers ----

    private static void idle() {
        // Runs every task queued on the main looper, so posted clicks, fragment transactions and
        // adapter updates finish before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Blog bottom tab -> BlogActivity, once its first page of posts is there. */
    private BlogActivity openBlog() {
        // startApp comes from the base class; the Blog tab's click only records an intent, so the
        // started intent is built into a real BlogActivity with setup (create, start, resume)
        // before waiting for its first page.
        MainActivity main = startApp();
        main.findViewById(R.id.lyBlog).performClick();
        BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, nextStarted(main)).setup().get();
        waitUntil(() -> posts(list(blog)).size() > 0);
        return blog;
    }

    private static Fragment top(BlogActivity a) {
        // Without running pending transactions, a fragment that was just committed would not yet
        // be found in the container, and top would return the previous screen.
        a.getSupportFragmentManager().executePendingTransactions();
        return a.getSupportFragmentManager().findFragmentById(R.id.lyFragment);
    }

    private static PullToRefreshListView pullList(View root) {
        return (PullToRefreshListView) root.findViewById(R.id.listView1);
    }

    /** The list of the screen on top (posts, a post with its comments, or replies). */
    private static ListView list(BlogActivity a) {
        Fragment f = top(a);
        // Null while no fragment or view exists yet; posts and comments treat a null list as
        // empty, so waitUntil can poll before the screen is built.
        return f == null || f.getView() == null ? null : pullList(f.getView()).getRefreshableView();
    }

    private static List<String> posts(ListView lv) {
        List<String> ids = new ArrayList<>();
        // The lv != null guard in the loop condition makes a null list give an empty result
        // instead of throwing.
        for (int i = 0; lv != null && i < lv.getCount(); i++) {
            // Rows that are not Blog objects are skipped, so in a post's detail the count is 1
            // once the post row has loaded, whatever else the list holds.
            if (lv.getItemAtPosition(i) instanceof Blog) ids.add(((Blog) lv.getItemAtPosition(i)).getID());
        }
        return ids;
    }

    private static List<String> comments(ListView lv) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; lv != null && i < lv.getCount(); i++) {
            if (lv.getItemAtPosition(i) instanceof BlogComment) ids.add(((BlogComment) lv.getItemAtPosition(i)).getComment_ID());
        }
        return ids;
    }

    private static int positionOf(ListView lv, String postId) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof Blog && ((Blog) o).getID().equals(postId)) return i;
        }
        // Failing with the id keeps the message readable when a post is not on the loaded page;
        // the post list itself is never empty at this point.
        throw new AssertionError("no post " + postId);
    }

    private static int commentPosition(ListView lv, String commentId) {
        for (int i = 0; i < lv.getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof BlogComment && ((BlogComment) o).getComment_ID().equals(commentId)) return i;
        }
        throw new AssertionError("no comment " + commentId);
    }

    /** The row view the person sees at a list position (scrolled into view first). */
    private static View row(ListView lv, int position) {
        // A ListView only has child views for visible rows, so it scrolls first; with first
        // visible 10 and position 12, getChildAt(2) is returned.
        lv.setSelection(position);
        idle();
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void tapItem(ListView lv, int position) {
        // Passing the real row view lets the item listener see what a finger tap would give it;
        // the row id is passed as 0.
        lv.performItemClick(row(lv, position), position, 0);
        idle();
    }

    /** Taps a post in the list and waits for its detail with the first comments. */
    private static BlogDetailFragment openPost(BlogActivity a, String postId) {
        ListView lv = list(a);
        tapItem(lv, positionOf(lv, postId));
        // Both conditions are needed: the fragment swaps before its data loads, and only one Blog
        // item in the list shows the post itself has arrived.
        waitUntil(() -> top(a) instanceof BlogDetailFragment && posts(list(a)).size() == 1);
        return (BlogDetailFragment) top(a);
    }

    /** Scrolls the list to its top (down) or its end (up), then drags it further that way and lets go. */
    private static void pull(PullToRefreshListView p, boolean down) {
        ListView lv = p.getRefreshableView();
        // Down jumps to the first row; up lands on count - 2, next to the end, so the drag reaches
        // the list's bottom edge.
        lv.setSelection(down ? 0 : lv.getCount() - 2);
        idle();
        // The drag starts at the view's centre and moves 30 px per step, downward for a pull down
        // and upward for a pull up.
        float x = p.getWidth() / 2f, y = p.getHeight() / 2f, step = down ? 30 : -30;
        long t = SystemClock.uptimeMillis();
        p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twelve moves 10 ms apart end 360 px from the start; ACTION_UP is sent at the last
        // position at 200 ms, releasing the pull there.
        for (int i = 1; i <= 12; i++) {
            p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + step * i, 0));
        }
        p.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + step * 12, 0));
        idle();
    }

    /** The newest shown dialog that is not a progress dialog. */
    private static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest shown dialog back, skipping dialogs already dismissed, so after
        // dismiss() the next call finds whatever is still up.
        for (int i = shown.size() - 1; i >= 0; i--) {
            // ProgressDialog is a subclass of AlertDialog, so it must be excluded by name or a
            // loading spinner would be returned instead of the message.
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    private static String message(AlertDialog d) {
        // String.valueOf turns a null message into the text "null", so a missing message fails the
        // comparison instead of throwing.
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String str(int id, Object... args) {
        // Formats a resource with arguments, as in str(R.string.str_comment_length_exceed, 120),
        // so checks follow the app's own wording.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Types into the comment box of the screen on top and taps send. */
    private static void send(BlogActivity a, String comment) {
        // The comment box is looked up in the top fragment's view, so the same helper sends a
        // comment on a post or a reply on the replies screen.
        View input = top(a).getView().findViewById(R.id.lyCommentContainer);
        ((EditText) input.findViewById(R.id.txtKeyword)).setText(comment);
        input.findViewById(R.id.imgSend).performClick();
        idle();
    }

    private JsonArray table(String area, String name) {
        return server.data(area).table(name);
    }

    /** The first stored row of the table with these key / value pairs, or null. */
    private JsonObject row(String area, String name, String... keyValues) {
        // The label lets a mismatch on any pair skip straight to the next stored row.
        next:
        for (int i = 0; i < table(area, name).size(); i++) {
            JsonObject o = table(area, name).get(i).getAsJsonObject();
            // Pairs are read as key at even index, value at odd; an odd count of arguments reads
            // past the array and throws. Values are compared as strings, so a stored number 113
            // matches "113".
            for (int k = 0; k < keyValues.length; k += 2) {
                if (!o.has(keyValues[k]) || !keyValues[k + 1].equals(o.get(keyValues[k]).getAsString())) continue next;
            }
            return o;
        }
        return null;
    }

    private long requests(String part) {
        // Counts logged requests containing the fragment anywhere, so "at=add_comment" matches any
        // comment sent, whatever its other parameters.
        return server.requests().stream().filter(r -> r.contains(part)).count();
    }

    /** The push the system delivers when the person taps a notification; returns the screen it starts last. */
    private static Intent tapPush(String extra) {
        Context app = RuntimeEnvironment.getApplication();
        // Builds the intent the push library delivers on a notification tap, with the JSON payload
        // in its extra, and hands it straight to the receiver.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        push.putExtra("cn.jpush.android.EXTRA", extra);
        new MyReceiver().onReceive(app, push);
        idle();
        // Only the first started intent is returned, and the loop below drains the rest, so later
        // nextStarted calls see only screens started after the push.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(last);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the launcher screen under it
        }
        return last;
    }

    /** A comment as the blog service sends it (the payload of a reply push). */
    private JSONObject commentAsSent(String postId, String commentId) throws Exception {
        // Fetches the comment list from the test server over HTTP, so the push payload has the
        // same fields as a real reply push.
        URL url = new URL(server.base() + "/apis/andyblog.php?at=get_comments&post_id=" + postId);
        try (InputStream in = url.openStream()) {
            JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < all.length(); i++) {
                // Matches on the comment_ID string field; any other comment on the post is
                // ignored.
                if (commentId.equals(all.getJSONObject(i).getString("comment_ID"))) return all.getJSONObject(i);
            }
        }
        throw new AssertionError("no comment " + commentId);
    }

    // ---- jobs ----

    @Test
    public void blogTabListsPostsAndPullsPages() {
        BlogActivity blog = openBlog();
        ListView lv = list(blog);
        // First page of ten, newest first; 104 and 106 do not appear on it.
        assertEquals(Arrays.asList("113", "112", "111", "110", "109", "108", "107", "105", "103", "102"), posts(lv));
        assertEquals("Spring", text(row(lv, 1), R.id.txt_content));

        // Pulling up at the list's end loads page 2, which here adds one post, 101.
        pull(pullList(top(blog).getView()), false);
        waitUntil(() -> posts(list(blog)).size() == 11);
        assertEquals("101", posts(list(blog)).get(10));
        // A guest's request carries empty userid and imei, and exactly one page-2 request is made.
        assertEquals(1, requests("at=get_posts&userid=&imei=&per_page=10&page=2"));

        // Pulling down reloads page 1, the second such request after the opening load, and the
        // list returns to one page of ten.
        pull(pullList(top(blog).getView()), true);
        waitUntil(() -> requests("at=get_posts&userid=&imei=&per_page=10&page=1") == 2);
        waitUntil(() -> posts(list(blog)).size() == 10);
    }

    @Test
    public void privatePostAsksGuestToLogIn() {
        BlogActivity blog = openBlog();
        // Post 110 needs a login: the guest gets the not-logged-in alert and no detail screen
        // opens.
        tapItem(list(blog), positionOf(list(blog), "110"));
        assertEquals(str(R.string.str_not_login), message(alert()));
        assertFalse(top(blog) instanceof BlogDetailFragment);
    }

    @Test
    public void postDetailShowsBodyAttachmentCountsAndPagedComments() {
        BlogActivity blog = openBlog();
        openPost(blog, "103");
        // The first page of comments holds ten; the post's own row is at position 1.
        waitUntil(() -> comments(list(blog)).size() == 10);
        View header = row(list(blog), 1);
        assertEquals("Behind the scenes", text(header, R.id.txt_name));
        assertTrue(text(header, R.id.txtContent).contains("A short clip from the studio."));
        assertEquals(View.VISIBLE, header.findViewById(R.id.imgThumb).getVisibility());
        // The like count is glued to its label with no space, while the reply count uses a space;
        // the assertions keep both formats.
        assertEquals("1" + str(R.string.str_likedblog), text(header, R.id.txtLike));
        assertEquals("12 " + str(R.string.str_reply), text(header, R.id.txtPinglun));
        // The toggle for one commenter's comments is hidden on this post but shown on post 101.
        assertEquals(View.GONE, header.findViewById(R.id.textAndyComment).getVisibility());
        assertEquals("Studio comment 1", text(row(list(blog), 2), R.id.txtComDetail));

        pull(pullList(top(blog).getView()), false);
        waitUntil(() -> comments(list(blog)).size() == 12);
        // The next comments page is asked for with after_id=17 and userid=0 for a guest.
        assertEquals(1, requests("at=get_comments&post_id=103&after_id=17&userid=0"));
    }

    /** Runs first: a guest reads comments before any block list was loaded (it must not be null for guests). */
    @Test
    public void andyCommentsOnlyToggle() {
        BlogActivity blog = openBlog();
        // Post 101 is only on page 2, so the list is pulled first.
        pull(pullList(top(blog).getView()), false);
        waitUntil(() -> posts(list(blog)).contains("101"));
        openPost(blog, "101");
        waitUntil(() -> comments(list(blog)).size() == 3);
        TextView andy = row(list(blog), 1).findViewById(R.id.textAndyComment);
        assertEquals(View.VISIBLE, andy.getVisibility());

        andy.performClick();
        // The toggle reloads the comments for userid 575 only, leaving just comment 2.
        waitUntil(() -> comments(list(blog)).equals(Arrays.asList("2")));
        assertEquals(1, requests("at=get_comments&post_id=101&after_id=0&userid=575"));
        assertEquals("Thank you all!", text(row(list(blog), 2), R.id.txtComDetail));

        // The list re-rendered, so the row's view is fetched again before the second click turns
        // the filter off.
        andy = row(list(blog), 1).findViewById(R.id.textAndyComment);
        andy.performClick();
        waitUntil(() -> comments(list(blog)).size() == 3);
    }

    @Test
    public void likeInListThenUnlikeInDetail() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        View row = row(list(blog), 1);
        assertEquals("0", text(row, R.id.txt_assist));

        row.findViewById(R.id.lyAssist).performClick();
        waitUntil(() -> "1".equals(text(row(list(blog), 1), R.id.txt_assist)));
        // A like made from the list row is stored for this member under who "u:1001".
        assertNotNull(row("blog", "likes", "post_id", "113", "who", "u:1001"));

        openPost(blog, "113");
        View header = row(list(blog), 1);
        assertEquals("1" + str(R.string.str_likedblog), text(header, R.id.txtLike));
        header.findViewById(R.id.block_Like).performClick();
        waitUntil(() -> text(row(list(blog), 1), R.id.txtLike).startsWith("0"));
        // Unliking in the detail both lowers the shown count and removes the stored like row.
        waitUntil(() -> row("blog", "likes", "post_id", "113") == null);
    }

    @Test
    public void shareSendsTitleAndShortLink() {
        BlogActivity blog = openBlog();
        row(list(blog), 1).findViewById(R.id.lyShare).performClick();
        Intent chooser = nextStarted(blog);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Sharing creates a short link for the post first; its code appears in the shared text.
        JsonObject link = table("blog", "short_urls").get(0).getAsJsonObject();
        assertTrue(link.get("url").getAsString().startsWith(server.base() + "/") && link.get("url").getAsString().contains("id=113"));
        // The shared text is the title, CRLF, the short link, CRLF, and it ends with the app's
        // download page.
        assertTrue(shared, shared.startsWith("Spring\r\n" + server.base() + "/s/" + link.get("code").getAsString() + "\r\n"));
        assertTrue(shared, shared.endsWith("http://www.fanclub.example/app/"));
    }

    @Test
    public void bookmarkAndRemoveBookmark() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        row(list(blog), 1).findViewById(R.id.imgExp).performClick();
        idle();
        // The menu's first item reads str_collect2 before bookmarking and str_collect3 after, so
        // the same item adds and removes.
        assertEquals(str(R.string.str_collect2), shadowOf(alert()).getItems()[0].toString());
        shadowOf(alert()).clickOnItem(0);
        waitUntil(() -> row("blog", "bookmarks", "post_id", "113") != null);
        assertEquals("1001", row("blog", "bookmarks", "post_id", "113").get("userid").getAsString());

        row(list(blog), 1).findViewById(R.id.imgExp).performClick();
        idle();
        assertEquals(str(R.string.str_collect3), shadowOf(alert()).getItems()[0].toString());
        shadowOf(alert()).clickOnItem(0);
        waitUntil(() -> row("blog", "bookmarks", "post_id", "113") == null);
    }

    @Test
    public void memberCommentsOnPost() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        openPost(blog, "113");
        send(blog, "Lovely spring!");
        waitUntil(() -> comments(list(blog)).size() == 1);
        JsonObject c = row("blog", "comments", "comment_content", "Lovely spring!");
        assertEquals("113", c.get("comment_post_ID").getAsString());
        assertEquals("1001", c.get("user_id").getAsString());
        assertEquals("A12345", c.get("comment_author").getAsString());
        assertEquals("Lovely spring!", text(row(list(blog), 2), R.id.txtComDetail));
        // The comment box is emptied once the comment is posted.
        assertEquals("", ((EditText) top(blog).getView().findViewById(R.id.lyCommentContainer).findViewById(R.id.txtKeyword)).getText().toString());
    }

    @Test
    public void guestCommentAsksLoginAndLongCommentIsRefused() {
        BlogActivity blog = openBlog();
        openPost(blog, "113");
        send(blog, "hello");
        assertEquals(str(R.string.str_not_login), message(alert()));
        alert().dismiss();

        // A 121-character text goes one past the limit of 120 shown in the refusal message.
        char[] longText = new char[121];
        Arrays.fill(longText, 'x');
        send(blog, new String(longText));
        assertEquals(str(R.string.str_comment_length_exceed, 120), message(alert()));
        // Neither attempt reaches the server: the guest is stopped by the login alert and the long
        // text by the length check.
        assertEquals(0, requests("at=add_comment"));
    }

    @Test
    public void repliesOfACommentAndReplying() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        openPost(blog, "105");
        waitUntil(() -> comments(list(blog)).size() == 1);
        // Tapping the comment opens its replies; the stored reply below gets comment 6 as its
        // parent.
        row(list(blog), 2).findViewById(R.id.commentContainer).performClick();
        waitUntil(() -> top(blog) instanceof SubCommetFragment);
        assertEquals("Mei", text(top(blog).getView().findViewById(R.id.comview), R.id.txtComname));

        send(blog, "Thanks Mei");
        waitUntil(() -> comments(list(blog)).size() == 1);
        JsonObject reply = row("blog", "comments", "comment_content", "Thanks Mei");
        assertEquals("6", reply.get("comment_parent").getAsString());
        assertEquals("105", reply.get("comment_post_ID").getAsString());

        tapItem(list(blog), commentPosition(list(blog), reply.get("comment_ID").getAsString()));
        // Item 1 of a comment's menu hides it: the stored row stays with comment_approved set to 0
        // and the reply leaves the list.
        assertEquals(str(R.string.str_hiddis), shadowOf(alert()).getItems()[1].toString());
        shadowOf(alert()).clickOnItem(1);
        waitUntil(() -> "0".equals(row("blog", "comments", "comment_content", "Thanks Mei").get("comment_approved").getAsString()));
        waitUntil(() -> comments(list(blog)).isEmpty());
    }

    @Test
    public void ownCommentCanBeHiddenOrDeleted() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        openPost(blog, "103");
        waitUntil(() -> comments(list(blog)).size() == 10);

        tapItem(list(blog), commentPosition(list(blog), "8"));
        // Tapping one's own comment offers delete first, then hide.
        assertEquals(Arrays.asList(str(R.string.str_deldis), str(R.string.str_hiddis)),
                Arrays.asList(shadowOf(alert()).getItems()[0].toString(), shadowOf(alert()).getItems()[1].toString()));
        shadowOf(alert()).clickOnItem(1);
        waitUntil(() -> !comments(list(blog)).contains("8") && comments(list(blog)).size() == 10);
        // Hiding keeps the stored comment with comment_approved 0, while deleting below removes
        // the row.
        assertEquals("0", row("blog", "comments", "comment_ID", "8").get("comment_approved").getAsString());

        tapItem(list(blog), commentPosition(list(blog), "10"));
        shadowOf(alert()).clickOnItem(0);
        waitUntil(() -> !comments(list(blog)).contains("10") && comments(list(blog)).size() == 10);
        assertNull(row("blog", "comments", "comment_ID", "10"));
    }

    @Test
    public void blockAndUnblockACommenter() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        openPost(blog, "103");
        waitUntil(() -> comments(list(blog)).size() == 10);

        tapItem(list(blog), commentPosition(list(blog), "9"));
        // Tapping another member's comment asks to block its author; confirming stores the block
        // and adds 1002 to the static Configure.block_users.
        assertEquals(str(R.string.report_block_user), message(alert()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> Configure.block_users.contains("1002") && comments(list(blog)).size() == 10);
        assertNotNull(row("content", "blocked_users", "block_user_id", "1002"));
        // A blocked author's comment text is replaced with the report_hide_comment text while
        // other comments keep theirs.
        assertEquals(str(R.string.report_hide_comment), text(row(list(blog), commentPosition(list(blog), "9")), R.id.txtComDetail));
        assertEquals("Studio comment 1", text(row(list(blog), commentPosition(list(blog), "8")), R.id.txtComDetail));

        tapItem(list(blog), commentPosition(list(blog), "9"));
        // The same tap on a blocked author's comment offers unblocking, which deletes the stored
        // row and shows the comment again.
        assertEquals(str(R.string.report_unblock_user), message(alert()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !Configure.block_users.contains("1002") && comments(list(blog)).size() == 10);
        assertNull(row("content", "blocked_users", "block_user_id", "1002"));
        assertEquals("Studio comment 2", text(row(list(blog), commentPosition(list(blog), "9")), R.id.txtComDetail));
    }

    @Test
    public void theBlockListLoadsAtTheStartWithThePasswordInTheBodyNotTheAddress() {
        login("A12345", "pass1234");
        JsonObject blocked = new JsonObject();
        blocked.addProperty("loginid", "A12345");
        blocked.addProperty("block_user_id", "1002");
        // Seeds a stored block for this member and empties the static list, so finding 1002 again
        // can only come from the load at app start.
        table("content", "blocked_users").add(blocked);
        Configure.block_users = new ArrayList<>();
        startApp();
        waitUntil(() -> Configure.block_users.contains("1002"));
        String request = server.requests().stream().filter(r -> r.contains("at=blocked_users")).findFirst().get();
        // The second space-separated part of the logged request is taken as the request target;
        // the password may be sent but must not appear there.
        assertFalse(request, request.split(" ")[1].contains("pass1234"));
    }

    @Test
    public void guestCannotBlockOrReportACommenter() {
        BlogActivity blog = openBlog();
        openPost(blog, "103");
        waitUntil(() -> comments(list(blog)).size() == 10);

        tapItem(list(blog), commentPosition(list(blog), "9"));
        assertEquals(str(R.string.report_block_user), message(alert()));
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // For a guest the block request is still sent once, but nothing is stored and the static
        // list stays without 1002.
        waitUntil(() -> requests("at=block_user") == 1 && comments(list(blog)).size() == 10);
        assertFalse(Configure.block_users.contains("1002"));
        assertEquals(0, table("content", "blocked_users").size());

        row(list(blog), commentPosition(list(blog), "9")).findViewById(R.id.btnMore).performClick();
        idle();
        // The more button leads a guest to the login alert instead of the report form.
        assertEquals(str(R.string.str_not_login), message(alert()));
    }

    @Test
    public void reportACommentWithOneOfTenReasons() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        openPost(blog, "103");
        waitUntil(() -> comments(list(blog)).size() == 10);
        View own = row(list(blog), commentPosition(list(blog), "8"));
        // Members cannot report their own comment: its more button is gone.
        assertEquals(View.GONE, own.findViewById(R.id.btnMore).getVisibility());

        row(list(blog), commentPosition(list(blog), "9")).findViewById(R.id.btnMore).performClick();
        idle();
        // The report form is a dialog fragment found by its tag; its root view holds every reason.
        DialogFragment report = (DialogFragment) blog.getSupportFragmentManager().findFragmentByTag("ReportDialogFragmentDialog");
        View form = report.getDialog().findViewById(R.id.report_1).getRootView();
        // Nine reasons are checked to exist and report_3 is chosen, ten in all.
        for (int id : new int[]{R.id.report_1, R.id.report_2, R.id.report_4, R.id.report_5, R.id.report_6,
                R.id.report_7, R.id.report_8, R.id.report_9, R.id.report_10}) {
            assertNotNull(form.findViewById(id));
        }
        form.findViewById(R.id.report_3).performClick();
        form.findViewById(R.id.btnConfirm).performClick();
        // The success toast only appears after the server answers, so the stored report is read
        // after it.
        waitUntil(() -> str(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject stored = table("blog", "reports").get(0).getAsJsonObject();
        assertEquals("9", stored.get("comment_id").getAsString());
        assertEquals("103", stored.get("blog_id").getAsString());
        assertEquals(str(R.string.report_3), stored.get("reason").getAsString());
        assertEquals("A12345", stored.get("loginid").getAsString());
    }

    @Test
    public void barTabsShowBookmarkedRepliedAndMemberPosts() {
        login("A12345", "pass1234");
        BlogActivity blog = openBlog();
        // The hidden-posts tab is not shown for this member.
        assertEquals(View.GONE, blog.findViewById(R.id.layout_hide).getVisibility());

        blog.findViewById(R.id.img_collect).performClick();
        waitUntil(() -> top(blog) instanceof CollectFragment && posts(list(blog)).size() == 2);
        // Bookmarked posts, newest first.
        assertEquals(Arrays.asList("103", "101"), posts(list(blog)));

        blog.findViewById(R.id.img_comment).performClick();
        waitUntil(() -> top(blog) instanceof CommentFragment && posts(list(blog)).size() == 3);
        // Posts this member replied to.
        assertEquals(Arrays.asList("105", "103", "101"), posts(list(blog)));

        blog.findViewById(R.id.img_member).performClick();
        waitUntil(() -> top(blog) instanceof MemberFragment && posts(list(blog)).size() == 2);
        // Members-only posts, which include 110 that the guest could not open.
        assertEquals(Arrays.asList("110", "102"), posts(list(blog)));

        // The index tab brings back the ordinary first page of ten.
        blog.findViewById(R.id.img_index).performClick();
        waitUntil(() -> posts(list(blog)).size() == 10);
    }

    @Test
    public void hiddenTabOnlyForAndyAndGuestTabsAskLogin() {
        BlogActivity guest = openBlog();
        guest.findViewById(R.id.img_collect).performClick();
        idle();
        // A guest tapping the bookmarks tab gets the login alert and stays on the post list.
        assertEquals(str(R.string.str_not_login), message(alert()));
        assertFalse(top(guest) instanceof CollectFragment);

        login("ANDY", "andy0927");
        BlogActivity blog = openBlog();
        // For this login the hidden tab is shown and lists post 106 alone.
        assertEquals(View.VISIBLE, blog.findViewById(R.id.layout_hide).getVisibility());
        blog.findViewById(R.id.img_hide).performClick();
        waitUntil(() -> top(blog) instanceof HideFragment && posts(list(blog)).size() == 1);
        assertEquals("106", posts(list(blog)).get(0));
    }

    @Test
    public void searchPostsByKeywordAndType() {
        BlogActivity blog = openBlog();
        top(blog).getView().findViewById(R.id.btnSearchPost).performClick();
        waitUntil(() -> top(blog) instanceof SearchFragment);
        View search = top(blog).getView();
        ((EditText) search.findViewById(R.id.txtKeyword)).setText("thank");
        search.findViewById(R.id.imgSearch).performClick();
        idle();
        waitUntil(() -> posts(pullList(search.findViewById(R.id.searchAll)).getRefreshableView()).size() == 2);
        // "thank" finds posts 112 and 105 across all types; the word and photo tabs split them,
        // and video finds none.
        assertEquals(Arrays.asList("112", "105"), posts(pullList(search.findViewById(R.id.searchAll)).getRefreshableView()));

        search.findViewById(R.id.tabWord).performClick();
        waitUntil(() -> posts(pullList(search.findViewById(R.id.searchWord)).getRefreshableView()).equals(Arrays.asList("105")));
        search.findViewById(R.id.tabPhoto).performClick();
        waitUntil(() -> posts(pullList(search.findViewById(R.id.searchPhoto)).getRefreshableView()).equals(Arrays.asList("112")));
        search.findViewById(R.id.tabVideo).performClick();
        // The video tab still sends its own search, so the count of that request proves the empty
        // list was fetched and not skipped.
        waitUntil(() -> requests("type=video&keyword=thank") == 1);
        assertEquals(0, posts(pullList(search.findViewById(R.id.searchVideo)).getRefreshableView()).size());

        search.findViewById(R.id.tabPhoto).performClick();
        ListView photos = pullList(search.findViewById(R.id.searchPhoto)).getRefreshableView();
        // Tapping a search result opens the post's detail like a tap in the main list.
        tapItem(photos, positionOf(photos, "112"));
        waitUntil(() -> top(blog) instanceof BlogDetailFragment);
    }

    @Test
    public void postPicturesAndVideoOpenInViewerWithCaptions() {
        BlogActivity blog = openBlog();
        openPost(blog, "103");
        row(list(blog), 1).findViewById(R.id.imgThumb).performClick();
        Intent viewer = nextStarted(blog);
        assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // Post 103's thumbnail opens the viewer with both pictures; videoUrl runs in parallel,
        // with null for the picture that has no video.
        assertEquals(Arrays.asList(server.base() + "/blog/p103_v1_s.png", server.base() + "/blog/p104_1.png"),
                Arrays.asList(viewer.getStringArrayExtra("imageUrl")));
        assertEquals(Arrays.asList(server.base() + "/blog/clip1.mp4", null), Arrays.asList(viewer.getStringArrayExtra("videoUrl")));

        PhotoViewerActivity photos = Robolectric.buildActivity(PhotoViewerActivity.class, viewer).setup().get();
        // The viewer starts at the first of two items.
        assertEquals("1 / 2", text(photos.getWindow().getDecorView(), R.id.txtSubscript));
        photos.findViewById(R.id.txtShowContent).performClick();
        idle();
        // The caption opens as a dialog fragment with the post's text, and the viewer's bar is
        // hidden while it shows.
        DialogFragment caption = (DialogFragment) photos.getSupportFragmentManager().findFragmentByTag("BlogContentFragment");
        assertEquals("A short clip from the studio.", text(caption.getDialog().getWindow().getDecorView(), R.id.textView1).trim());
        assertEquals(View.GONE, photos.findViewById(R.id.layoutViewerBar).getVisibility());
    }

    @Test
    public void commentPhotoOpensPhotoViewer() {
        String url = server.base() + "/blog/p108_1.png";
        // The comments table is changed under the area's lock, as a copy of the first comment
        // moved to post 113 with id 50 and a photo tag as its content.
        synchronized (server.data("blog")) {
            JsonObject c = table("blog", "comments").get(0).getAsJsonObject().deepCopy();
            c.addProperty("comment_ID", "50");
            c.addProperty("comment_post_ID", "113");
            c.addProperty("comment_content", "<img class=\"photo\" src=\"" + url + "\" data-width=\"640\" data-height=\"480\"/>");
            table("blog", "comments").add(c);
        }
        BlogActivity blog = openBlog();
        openPost(blog, "113");
        waitUntil(() -> comments(list(blog)).size() == 1);
        View photo = row(list(blog), 2).findViewById(R.id.txtComDetailImage);
        // A photo comment shows its picture view, and tapping it opens the shop viewer at index 0
        // with that single URL.
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        Intent viewer = nextStarted(blog);
        assertEquals(ShopPhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(url), Arrays.asList(viewer.getStringArrayExtra("imageUrl")));
        assertEquals(0, viewer.getIntExtra("currentPhotoIndex", -1));
    }

    @Test
    public void linkInPostOpensInAppBrowser() {
        BlogActivity blog = openBlog();
        openPost(blog, "113");
        TextView body = row(list(blog), 1).findViewById(R.id.txtContent);
        // The post body's links are URLSpans; clicking the first opens the in-app browser with its
        // URL and the post's title.
        URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
        links[0].onClick(body);
        Intent web = nextStarted(blog);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.fanclub-app.example/news", web.getStringExtra("URL"));
        assertEquals("Spring", web.getStringExtra("TITLE"));
    }

    @Test
    public void blogPushOpensThePost() {
        startApp();
        // A type 2 push with a post id opens BlogActivity, which goes straight to that post's
        // detail.
        Intent intent = tapPush("{\"notification_type\":2,\"post_id\":\"108\"}");
        assertEquals(BlogActivity.class.getName(), intent.getComponent().getClassName());
        BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, intent).setup().get();
        waitUntil(() -> top(blog) instanceof BlogDetailFragment && posts(list(blog)).size() == 1);
        assertEquals("Concert photos", text(row(list(blog), 1), R.id.txt_name));
    }

    @Test
    public void aPostThatArrivesWhileTheBlogIsInTheBackgroundShowsWhenItComesBack() {
        startApp();
        Intent intent = tapPush("{\"notification_type\":2,\"post_id\":\"108\"}");
        // Cleared first, so the wait below sees the id set for this push and not one left by an
        // earlier test.
        DataManager.mBlogID = null;
        // The screen is created and started, then saved and stopped before the post loads; after
        // the id is 108, restarting and resuming must still show the detail.
        ActivityController<BlogActivity> screen = Robolectric.buildActivity(BlogActivity.class, intent).create().start();
        screen.saveInstanceState(new Bundle()).stop();
        waitUntil(() -> "108".equals(DataManager.mBlogID));
        screen.restart().resume();
        waitUntil(() -> top(screen.get()) instanceof BlogDetailFragment);
    }

    @Test
    public void replyPushOpensRepliesAndReplyGoesToThatPost() throws Exception {
        login("B20001", "tw2001pw");
        startApp();
        // A type 1 push carries the post, the parent comment id, the sender's name and the parent
        // comment as the service sends it.
        JSONObject extra = new JSONObject().put("notification_type", 1).put("post_id", "101").put("parent_id", "1")
                .put("sender_name", "Andy").put("object", commentAsSent("101", "1"));
        Intent intent = tapPush(extra.toString());
        assertEquals(SubCommentActivity.class.getName(), intent.getComponent().getClassName());
        SubCommentActivity sub = Robolectric.buildActivity(SubCommentActivity.class, intent).setup().get();
        Fragment replies = sub.getSupportFragmentManager().findFragmentById(R.id.lyFragment);
        assertTrue(replies instanceof SubCommetFragment);
        ListView lv = pullList(replies.getView()).getRefreshableView();
        // The replies screen lists comment 1's replies, 4 and 5.
        waitUntil(() -> comments(lv).equals(Arrays.asList("4", "5")));

        View input = replies.getView().findViewById(R.id.lyCommentContainer);
        ((EditText) input.findViewById(R.id.txtKeyword)).setText("Me too");
        input.findViewById(R.id.imgSend).performClick();
        // A reply sent here is stored on post 101 with comment 1 as its parent.
        waitUntil(() -> comments(lv).size() == 3);
        JsonObject reply = row("blog", "comments", "comment_content", "Me too");
        assertEquals("101", reply.get("comment_post_ID").getAsString());
        assertEquals("1", reply.get("comment_parent").getAsString());
    }
}
