/*
 * Each test drives real activities against the replacement server's "blog" store, then checks both
 * the views and the JSON rows the server kept. Robolectric does not launch started activities, so
 * the tests take each started intent with nextStarted or nextForResult and build the activity
 * themselves. returnResult then delivers a child's result back to its parent. openBlogAsAndy,
 * tapCreate and openDraftEditor build on each other to reach the draft editor. seedDraft, find and
 * rows read or write the store while holding its lock. blogController keeps the blog screen so
 * tests can pause it and later resume it.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrono.app.android.blog.AddBlogActivity;
import com.fenrono.app.android.blog.AddSubBlogActivity;
import com.fenrono.app.android.blog.EditBlogActivity;
import com.fenrono.app.android.blogclass.Blog;
import com.fenrono.app.android.view.BlogInputView;
import com.fenrono.app.android.view.BlogView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import fanclub.stub.Store;
import sanvio.libs.util.FileUtils;

/** Blog authoring as Andy (uid 575): create, draft editor, sub posts, photos, publish, list actions, photo comments. */
public class BlogAuthoringTest extends AppTestBase {

    /**
     * Set by openBlogAsAndy. openDraftEditor pauses it, and the publish test resumes it to make
     * the list reload.
     */
    private ActivityController<BlogActivity> blogController;

    // ---- helpers ----

    /** Logs in as Andy, starts the app and opens the blog tab. */
    private BlogActivity openBlogAsAndy() {
        // The user is stored through the web-service login before the app is started.
        login("ANDY", "andy0927");
        MainActivity main = startApp();
        main.findViewById(R.id.lyBlog).performClick();
        Intent intent = nextStarted(main);
        // The tab tap is checked to have opened the blog screen before that screen is built.
        assertEquals(BlogActivity.class.getName(), intent.getComponent().getClassName());
        blogController = Robolectric.buildActivity(BlogActivity.class, intent).setup();
        BlogActivity blog = blogController.get();
        // Rows arrive from the server asynchronously. Waiting for the first row ensures that
        // position and titles see loaded data.
        waitUntil(() -> !titles(blog).isEmpty());
        return blog;
    }

    /** Title bar add button, then "create" in the popup; returns the intent of the editor the app opens. */
    private Intent tapCreate(BlogActivity blog) {
        View add = blog.findViewById(R.id.imgAdd);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The create entry lives in the popup's own content view, not in the activity's views.
        popup.getContentView().findViewById(R.id.textCreatePost).performClick();
        return nextStarted(blog);
    }

    /** Opens the draft editor on the draft the server holds (the blog screen goes to the background). */
    private EditBlogActivity openDraftEditor() {
        BlogActivity blog = openBlogAsAndy();
        Intent intent = tapCreate(blog);
        // Pausing the blog screen mirrors it going to the background behind the editor, so a later
        // resume runs its resume path.
        blogController.pause();
        return build(EditBlogActivity.class, intent);
    }

    private static <T extends Activity> T build(Class<T> type, Intent intent) {
        // Robolectric builds whatever class it is given, so this check catches an intent that
        // names a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity {@code from} started for a result; checks its class. */
    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> type) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Taking the intent removes it from the shadow's queue, so the lambda stores it in the
        // array the first time it appears.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        // A null type skips the check for intents such as the camera or chooser actions, whose
        // component may be absent.
        if (type != null) assertEquals(type.getName(), next[0].intent.getComponent().getClassName());
        return next[0];
    }

    /** Hands a finished child's result back to the screen that started it. */
    private static void returnResult(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // The child must already have called finish, so its result code and result intent are
        // final when they are delivered.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // The always-true condition simply idles the main looper once, so the work posted by
        // onActivityResult runs before the caller asserts.
        waitUntil(() -> true);
    }

    private static ListView list(Activity blog) {
        BlogView view = blog.findViewById(R.id.BlogLayout);
        // The pull-to-refresh wrapper holds the real ListView that carries the adapter.
        return ((PullToRefreshListView) view.findViewById(R.id.listView1)).getRefreshableView();
    }

    /** Titles of the rows the blog list shows. */
    private static List<String> titles(Activity blog) {
        ListView list = list(blog);
        List<String> out = new ArrayList<>();
        // The adapter can still be unset before the first reply, which gives an empty list and
        // lets waitUntil keep polling.
        if (list.getAdapter() == null) return out;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Adapter items that are not Blog objects are skipped.
            if (o instanceof Blog) out.add(((Blog) o).getPost_title());
        }
        return out;
    }

    /** The list position of the row with this title. */
    private static int position(Activity blog, String title) {
        ListView list = list(blog);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof Blog && title.equals(((Blog) o).getPost_title())) return i;
        }
        throw new AssertionError("no row " + title + " in " + titles(blog));
    }

    /** The row's "more" button, then item {@code which} of its menu (0 bookmark, 1 edit, 2 hide, 3 delete). */
    private static void rowMenu(Activity blog, String title, int which) {
        ListView list = list(blog);
        // A fresh row is built for the position, so the menu button works even for rows that are
        // not currently laid out.
        View row = list.getAdapter().getView(position(blog, title), null, list);
        row.findViewById(R.id.imgExp).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        waitUntil(() -> true);
    }

    private static void clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserting that the dialog is still showing stops a click on an already dismissed dialog
        // from passing unnoticed.
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        waitUntil(() -> true);
    }

    private JsonObject post(String id) {
        return find("posts", "ID", id);
    }

    private JsonObject find(String table, String key, String value) {
        Store d = server.data("blog");
        // Holding the store's monitor stops this scan from overlapping any change made while
        // synchronized on the same store.
        synchronized (d) {
            for (JsonElement e : d.table(table)) {
                // Returns the first matching row, or null. Every row in the table must carry the
                // key, because a missing key makes get return null.
                if (value.equals(e.getAsJsonObject().get(key).getAsString())) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> rows(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        Store d = server.data("blog");
        synchronized (d) {
            for (JsonElement e : d.table(table)) {
                if (value.equals(e.getAsJsonObject().get(key).getAsString())) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Puts a draft of Andy's with one sub post on the server; returns the draft id. */
    private String seedDraft() {
        Store d = server.data("blog");
        synchronized (d) {
            JsonArray posts = d.table("posts");
            // Two nextId calls give the draft and its sub post different ids. The sub post has an
            // empty title, status inherit and the draft's id as its parent, which is how the
            // editor finds it.
            String id = String.valueOf(d.nextId("posts"));
            posts.add(postRow(id, "Tour diary", "<p>Arrived</p>", "draft", "0"));
            posts.add(postRow(String.valueOf(d.nextId("posts")), "", "<p>Day one</p>", "inherit", id));
            d.save();
            return id;
        }
    }

    private static JsonObject postRow(String id, String title, String content, String status, String parent) {
        JsonObject p = new JsonObject();
        p.addProperty("ID", id);
        // 575 is the uid of the authoring account the tests log in with.
        p.addProperty("post_author", "575");
        p.addProperty("post_date", "2025-03-10 09:00:00");
        p.addProperty("post_modified", "2025-03-10 09:00:00");
        p.addProperty("post_title", title);
        p.addProperty("post_content", content);
        p.addProperty("post_status", status);
        p.addProperty("post_parent", parent);
        return p;
    }

    private static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The image is blank. Only its width and height, and so the size of the JPEG, matter to
        // the tests.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static AwcApp app() {
        return (AwcApp) RuntimeEnvironment.getApplication();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Stands in for the system media store that the album pick asks for the picked file's path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered. Every query returns one row holding
         * this value.
         */
        static String path;
        /**
         * Records the selection arguments of the last query, so a test can check which id the app
         * looked up.
         */
        static String[] asked;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            asked = args;
            MatrixCursor c = new MatrixCursor(projection);
            // The row has one value, so the query's projection must have exactly one column;
            // MatrixCursor rejects a row of any other length.
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---- create ----

    @Test
    public void createWithoutDraftSendsNewPostAndOpensDraftEditor() {
        BlogActivity blog = openBlogAsAndy();
        AddBlogActivity add = build(AddBlogActivity.class, tapCreate(blog));
        // A brand-new post's form shows neither the save button nor the photo area.
        assertEquals(View.GONE, add.findViewById(R.id.btnSave).getVisibility());
        assertEquals(View.GONE, add.findViewById(R.id.layoutPhoto).getVisibility());

        ((EditText) add.findViewById(R.id.textTitle)).setText("Studio day");
        ((EditText) add.findViewById(R.id.textContent)).setText("Recording all day");
        // In this form the home button sends the new post.
        add.findViewById(R.id.img_home).performClick();

        EditBlogActivity edit = build(EditBlogActivity.class, nextStarted(add));
        // The form finishes itself once the draft editor has been opened.
        assertTrue(add.isFinishing());
        Blog draft = app().getEditingBlog();
        // The app keeps the draft it created as the editing blog, and its id locates the stored
        // row.
        JsonObject stored = post(draft.getID());
        assertEquals("draft", stored.get("post_status").getAsString());
        assertEquals("575", stored.get("post_author").getAsString());
        // The app wraps the plain text in a paragraph tag before sending it.
        assertEquals("<p>Recording all day</p>", stored.get("post_content").getAsString());
        assertEquals("Studio day", text(edit.findViewById(R.id.layoutParentBlog), R.id.textTitle));
        // A draft is not shown in the blog list.
        assertFalse(titles(blog).contains("Studio day"));
    }

    @Test
    public void createWithDraftOpensItsEditorWithSubPostsAndEmptyFormsSendNothing() {
        String draftId = seedDraft();
        EditBlogActivity edit = openDraftEditor();
        assertEquals(draftId, app().getEditingBlog().getID());
        View parent = edit.findViewById(R.id.layoutParentBlog);
        assertEquals("Tour diary", text(parent, R.id.textTitle));
        ViewGroup subs = edit.findViewById(R.id.layoutSubPost);
        assertEquals(1, subs.getChildCount());
        assertTrue(text(subs.getChildAt(0), R.id.textContent).contains("Day one"));

        // a title without text is not sent
        app().setEditingBlog(null);
        AddBlogActivity add = Robolectric.buildActivity(AddBlogActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.textTitle)).setText("No text");
        // Comparing the request count before and after the click shows that no request was sent.
        int before = server.requests().size();
        add.findViewById(R.id.img_home).performClick();
        waitUntil(() -> true);
        assertEquals(before, server.requests().size());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    // ---- edit the post's text and attachments ----

    @Test
    public void editPostTextSavesAndEditorShowsIt() {
        String draftId = seedDraft();
        EditBlogActivity edit = openDraftEditor();
        edit.findViewById(R.id.btnEditBlog).performClick();
        ShadowActivity.IntentForResult started = nextForResult(edit, AddBlogActivity.class);
        AddBlogActivity add = build(AddBlogActivity.class, started.intent);
        assertEquals("Tour diary", text(add.findViewById(android.R.id.content), R.id.textTitle));
        // The edit form hides the send button; saving finishes the form with RESULT_OK instead.
        assertEquals(View.GONE, add.findViewById(R.id.img_home).getVisibility());

        ((EditText) add.findViewById(R.id.textTitle)).setText("Tour diary, week 1");
        ((EditText) add.findViewById(R.id.textContent)).setText("Arrived in Taipei");
        add.findViewById(R.id.btnSave).performClick();
        // The save is answered asynchronously, so the test waits for the form to finish.
        waitUntil(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("Tour diary, week 1", post(draftId).get("post_title").getAsString());
        assertEquals("<p>Arrived in Taipei</p>", post(draftId).get("post_content").getAsString());

        // Delivering the result lets the editor reload its header with the new title.
        returnResult(edit, started, add);
        assertEquals("Tour diary, week 1", text(edit.findViewById(R.id.layoutParentBlog), R.id.textTitle));
    }

    @Test
    public void editPostAddsCameraPhotoScaledAndRemovesIt() throws Exception {
        String draftId = seedDraft();
        EditBlogActivity edit = openDraftEditor();
        edit.findViewById(R.id.btnEditBlog).performClick();
        AddBlogActivity add = build(AddBlogActivity.class, nextForResult(edit, AddBlogActivity.class).intent);
        ViewGroup strip = add.findViewById(R.id.layoutAttachment);
        // The strip has one child before any attachment exists, and each attachment adds one more,
        // so two children means one thumbnail.
        assertEquals(1, strip.getChildCount());

        add.findViewById(R.id.btnAddPhoto).performClick();
        // Menu item 0 opens the camera; item 1, used in the sub post test, opens the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = nextForResult(add, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the photo to the file behind the EXTRA_OUTPUT uri
        byte[] taken = jpeg(2560, 1920);
        // The photo is written under the app's file root using the output uri's last segment,
        // which is where the app reads the camera's result.
        Files.write(new File(FileUtils.getFileRootDir(add), output.getLastPathSegment()).toPath(), taken);
        shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitUntil(() -> strip.getChildCount() == 2);

        List<JsonObject> stored = rows("attachments", "post_id", draftId);
        assertEquals(1, stored.size());
        String image = stored.get(0).get("image").getAsString();
        // what was sent is the reduced copy, not the camera's file
        long sent = Files.size(server.dataDir().resolve("files" + image));
        // The server keeps the upload under files plus the stored image path. A file smaller than
        // the 2560 by 1920 original shows the app sent a reduced copy.
        assertTrue(sent > 0 && sent < taken.length);
        View thumb = strip.getChildAt(1);
        // The thumbnail's tag carries the attachment whose id matches the server row, which ties
        // the view to the row that deletion removes.
        assertEquals(stored.get(0).get("id").getAsString(), ((com.fenrono.app.android.blogclass.BlogAttachment) thumb.getTag()).getId());

        thumb.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> strip.getChildCount() == 1);
        assertTrue(rows("attachments", "post_id", draftId).isEmpty());
        // Deleting the attachment removes both the row and the stored file.
        assertFalse(Files.exists(server.dataDir().resolve("files" + image)));
    }

    @Test
    public void serverRefusalsAreToastedAndChangeNothing() {
        String draftId = seedDraft();
        Store d = server.data("blog");
        synchronized (d) {
            JsonObject a = new JsonObject();
            a.addProperty("id", "90");
            a.addProperty("post_id", draftId);
            a.addProperty("image", "/blog/gone.jpg");
            a.addProperty("thumbnail", "/blog/gone.jpg");
            a.addProperty("video", "");
            a.addProperty("is_video", false);
            // The extra attachment row is added directly, so the edit form opens with two children
            // in its strip.
            d.table("attachments").add(a);
        }
        EditBlogActivity edit = openDraftEditor();
        edit.findViewById(R.id.btnEditBlog).performClick();
        AddBlogActivity add = build(AddBlogActivity.class, nextForResult(edit, AddBlogActivity.class).intent);
        ViewGroup strip = add.findViewById(R.id.layoutAttachment);
        assertEquals(2, strip.getChildCount());

        // removed meanwhile (another device): the server's answer is shown and the thumbnail stays
        synchronized (d) {
            // The row just added is the last one in the table, and removing it simulates a
            // deletion the app does not know about.
            d.table("attachments").remove(d.table("attachments").size() - 1);
        }
        strip.getChildAt(1).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The toast shows the server's refusal text.
        waitUntil(() -> "no such attachment".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, strip.getChildCount());

        // publishing a draft the server no longer has keeps the editor and its state
        synchronized (d) {
            // post returns the stored element itself, so this removes the draft row.
            d.table("posts").remove(post(draftId));
        }
        edit.findViewById(R.id.img_home).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The editor stays open and still holds the same draft after the refusal.
        assertFalse(edit.isFinishing());
        assertEquals(draftId, app().getEditingBlog().getID());
    }

    @Test
    public void memberWhoIsNotAndyGetsNoAuthoringControls() {
        // A member other than the authoring account.
        login("A12345", "pass1234");
        MainActivity main = startApp();
        main.findViewById(R.id.lyBlog).performClick();
        BlogActivity blog = build(BlogActivity.class, nextStarted(main));
        waitUntil(() -> !titles(blog).isEmpty());
        assertEquals(View.GONE, blog.findViewById(R.id.imgAdd).getVisibility());
        assertEquals(View.VISIBLE, blog.findViewById(R.id.btnSearchPost).getVisibility());

        ListView list = list(blog);
        list.getAdapter().getView(position(blog, "Spring"), null, list).findViewById(R.id.imgExp).performClick();
        // Such a member gets a one-item menu; by rowMenu's numbering that item is bookmark.
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
    }

    // ---- draft editor: sub posts, publish, back ----

    @Test
    public void addSubPostCreatesItUnderTheDraftAndListsIt() {
        String draftId = seedDraft();
        EditBlogActivity edit = openDraftEditor();
        edit.findViewById(R.id.btnAddSubBlog).performClick();
        ShadowActivity.IntentForResult started = nextForResult(edit, AddSubBlogActivity.class);
        AddSubBlogActivity sub = build(AddSubBlogActivity.class, started.intent);
        assertEquals(View.GONE, sub.findViewById(R.id.layoutPhoto).getVisibility());

        ((EditText) sub.findViewById(R.id.textContent)).setText("Day two");
        sub.findViewById(R.id.img_home).performClick();
        waitUntil(sub::isFinishing);
        List<JsonObject> children = rows("posts", "post_parent", draftId);
        // The seeded sub post comes first, so the new one is the second child in insertion order.
        assertEquals(2, children.size());
        assertEquals("<p>Day two</p>", children.get(1).get("post_content").getAsString());
        assertEquals("inherit", children.get(1).get("post_status").getAsString());

        returnResult(edit, started, sub);
        ViewGroup rows = edit.findViewById(R.id.layoutSubPost);
        assertEquals(2, rows.getChildCount());
        assertTrue(text(rows.getChildAt(1), R.id.textContent).contains("Day two"));
    }

    @Test
    public void subPostGetsAlbumPhotoAndTextUpdate() throws Exception {
        seedDraft();
        EditBlogActivity edit = openDraftEditor();
        // The sub post's id is read from the app's in-memory draft, not from the server.
        String subId = app().getEditingBlog().getSub_blogs().get(0).getID();
        ViewGroup rows = edit.findViewById(R.id.layoutSubPost);
        rows.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        ShadowActivity.IntentForResult started = nextForResult(edit, AddSubBlogActivity.class);
        AddSubBlogActivity sub = build(AddSubBlogActivity.class, started.intent);
        assertEquals(View.VISIBLE, sub.findViewById(R.id.layoutPhoto).getVisibility());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
        Files.write(picked.toPath(), jpeg(640, 480));
        MediaStoreProvider.path = picked.getAbsolutePath();
        // The provider is registered under the media store's authority, so the app's path lookup
        // reaches MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        sub.findViewById(R.id.btnAddPhoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult album = nextForResult(sub, null);
        assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
        // The picked document's id is image:42 in encoded form. The app is expected to query the
        // media store with 42, which asked[0] confirms below.
        Intent result = new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A42"));
        shadowOf(sub).receiveResult(album.intent, Activity.RESULT_OK, result);
        ViewGroup strip = sub.findViewById(R.id.layoutAttachment);
        // The second child appears once the picked photo has been uploaded and attached.
        waitUntil(() -> strip.getChildCount() == 2);
        assertEquals("42", MediaStoreProvider.asked[0]);
        assertEquals(1, rows("attachments", "post_id", subId).size());

        ((EditText) sub.findViewById(R.id.textContent)).setText("Day one, sunny");
        sub.findViewById(R.id.img_home).performClick();
        waitUntil(sub::isFinishing);
        assertEquals("<p>Day one, sunny</p>", post(subId).get("post_content").getAsString());
        returnResult(edit, started, sub);
        assertTrue(text(rows.getChildAt(0), R.id.textContent).contains("Day one, sunny"));
    }

    @Test
    public void deleteSubPostRemovesItsRow() {
        seedDraft();
        EditBlogActivity edit = openDraftEditor();
        String subId = app().getEditingBlog().getSub_blogs().get(0).getID();
        ViewGroup rows = edit.findViewById(R.id.layoutSubPost);
        rows.getChildAt(0).findViewById(R.id.btnDel).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the deletion removes the sub post's row from the editor, the server and the
        // app's draft.
        waitUntil(() -> rows.getChildCount() == 0);
        assertNull(post(subId));
        assertTrue(app().getEditingBlog().getSub_blogs().isEmpty());
    }

    @Test
    public void publishMemberOnlyStoresPrivateAndTheListShowsIt() {
        String draftId = seedDraft();
        EditBlogActivity edit = openDraftEditor();
        // This is the same blog screen that openDraftEditor paused.
        BlogActivity blog = blogController.get();
        assertFalse(titles(blog).contains("Tour diary"));

        edit.findViewById(R.id.img_home).performClick();
        // The positive button publishes for members only, which the server stores as private.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(edit::isFinishing);
        assertEquals("private", post(draftId).get("post_status").getAsString());
        // The editing blog is cleared once publishing finishes.
        assertNull(app().getEditingBlog());

        blogController.resume();
        // Resuming the blog screen reloads the list, and the just-published post appears first.
        waitUntil(() -> titles(blog).contains("Tour diary"));
        assertEquals("Tour diary", titles(blog).get(0));
    }

    @Test
    public void publishDialogNoMeansPublicAndCancelPublishesNothing() {
        String draftId = seedDraft();
        EditBlogActivity edit = openDraftEditor();
        edit.findViewById(R.id.img_home).performClick();
        // The neutral button cancels, so the editor stays and the post remains a draft.
        clickDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(edit.isFinishing());
        assertEquals("draft", post(draftId).get("post_status").getAsString());

        edit.findViewById(R.id.img_home).performClick();
        // The negative button publishes publicly, which the server stores as publish.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(edit::isFinishing);
        assertEquals("publish", post(draftId).get("post_status").getAsString());
    }

    @Test
    public void backAsksBeforeLeavingTheDraftEditor() {
        String draftId = seedDraft();
        EditBlogActivity edit = openDraftEditor();
        edit.findViewById(R.id.img_menu).performClick();
        // Answering no to the leave question keeps the editor and its draft.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(edit.isFinishing());
        assertNotNull(app().getEditingBlog());

        edit.onBackPressed();
        // System back asks the same question. Leaving clears the editing blog but does not publish
        // the draft.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        assertNull(app().getEditingBlog());
        assertEquals("draft", post(draftId).get("post_status").getAsString());
    }

    // ---- from the list ----

    @Test
    public void editFromListLoadsSubPostsAndOpensEditor() {
        BlogActivity blog = openBlogAsAndy();
        // Item 1 opens the editor. The seed data holds post 103 with one sub post, 104.
        rowMenu(blog, "Behind the scenes", 1);
        EditBlogActivity edit = build(EditBlogActivity.class, nextStarted(blog));
        assertEquals("103", app().getEditingBlog().getID());
        assertEquals("Behind the scenes", text(edit.findViewById(R.id.layoutParentBlog), R.id.textTitle));
        ViewGroup rows = edit.findViewById(R.id.layoutSubPost);
        assertEquals(1, rows.getChildCount());
        assertEquals("104", app().getEditingBlog().getSub_blogs().get(0).getID());
    }

    @Test
    public void hideFromListThenUnhideFromHiddenTab() {
        BlogActivity blog = openBlogAsAndy();
        // Item 2 hides the post: the server marks the row _hidden and the row leaves the list.
        rowMenu(blog, "Spring", 2);
        waitUntil(() -> !titles(blog).contains("Spring"));
        assertTrue(post("113").get("_hidden").getAsBoolean());

        blog.findViewById(R.id.img_hide).performClick();
        // The hidden tab lists hidden posts. Running item 2 again there unhides the post and
        // removes it from this tab.
        waitUntil(() -> titles(blog).contains("Spring"));
        assertTrue(titles(blog).contains("Old announcement"));
        rowMenu(blog, "Spring", 2);
        waitUntil(() -> !titles(blog).contains("Spring"));
        assertFalse(post("113").get("_hidden").getAsBoolean());
        assertTrue(titles(blog).contains("Old announcement"));
    }

    @Test
    public void deleteFromListRemovesPostAndRow() {
        BlogActivity blog = openBlogAsAndy();
        rowMenu(blog, "Fan meeting", 3);
        // The negative button cancels the delete, so the post is kept.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(post("112"));

        rowMenu(blog, "Fan meeting", 3);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> !titles(blog).contains("Fan meeting"));
        assertNull(post("112"));
        assertTrue(titles(blog).contains("Spring"));
    }

    // ---- photo comment ----

    @Test
    public void photoCommentUploadsPickedImageAndPostsIt() throws Exception {
        BlogActivity blog = openBlogAsAndy();
        ListView list = list(blog);
        int pos = position(blog, "Spring");
        // Clicking a row opens it with a comment input; Spring is post 113 in the seed data.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // The comment container is null until the opened post inflates it.
        waitUntil(() -> blog.findViewById(R.id.lyCommentContainer) != null);
        BlogInputView input = blog.findViewById(R.id.lyCommentContainer);

        input.findViewById(R.id.special_selected_image).performClick();
        ShadowActivity.IntentForResult picker = nextForResult(blog, null);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        byte[] bytes = jpeg(320, 240);
        // The bytes are registered for the picked uri, so the app's content resolver can read the
        // picked image.
        shadowOf(blog.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(bytes));
        shadowOf(blog).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        View send = input.findViewById(R.id.send_img_Btn);
        // The send button appears once the picked image has loaded.
        waitUntil(() -> send.getVisibility() == View.VISIBLE);

        send.performClick();
        // The test waits until a comment on post 113 holds photo markup.
        waitUntil(() -> !rows("comments", "comment_post_ID", "113").stream()
                .filter(c -> c.get("comment_content").getAsString().contains("class=\"photo\"")).findAny().isEmpty());
        JsonObject comment = rows("comments", "comment_post_ID", "113").stream()
                .filter(c -> c.get("comment_content").getAsString().contains("class=\"photo\"")).findFirst().get();
        assertEquals("575", comment.get("user_id").getAsString());
        String content = comment.get("comment_content").getAsString();
        // The size recorded in the markup matches the 320 by 240 image.
        assertTrue(content, content.contains("data-width=\"320\" data-height=\"240\""));
        // Keeps only the upload path from the src attribute; for example,
        // src="…/awc618_app/uploads/a.jpg" becomes /awc618_app/uploads/a.jpg.
        String path = content.replaceAll(".*src=\"[^\"]*(/awc618_app/uploads/[^\"]+)\".*", "$1");
        // The stored file has the picked image's exact size, so the photo comment was uploaded
        // without being scaled.
        assertEquals(bytes.length, Files.size(server.dataDir().resolve("files" + path)));
        // Exactly one upload request was made for the whole send.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("POST /apis/v2/upload")).count());
        // The send button is hidden again after the comment is posted.
        assertEquals(View.GONE, send.getVisibility());
    }
}
