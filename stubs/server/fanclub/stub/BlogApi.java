/*
 * Registers handlers for the andyblog.php actions and a /s/ redirect route on a ReplacementServer,
 * all sharing one "blog" Store that every handler locks before reading or changing it, then saves
 * after a change. Post lists run through visible (top-level, published, not hidden, newest first)
 * and usually paged, then wrapper turns each post into nested JSON with its sub posts, attachments
 * with absolute URLs, up to three featured comments and like and bookmark flags for the asking
 * user or device. Writes answer {"error":0,...} or {"error":1,"msg":...}, and dates are kept in
 * Hong Kong time with GMT worked out from them.
 */
package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Predicate;

import static fanclub.stub.Util.*;

/**
 * The blog / forum, API_URL/andyblog.php?at=... (GETs in the query, POSTs as forms, media upload as multipart):
 * post lists (all, bookmarked, replied, hidden, member-only, search), one post, Andy's draft and its sub posts,
 * authoring (add / update / publish / hide / delete posts, upload / remove attachments; only the blog owner,
 * user id 575), likes, bookmarks, comments and replies (paged after a comment id), hiding / deleting comments,
 * comment reports and a short-link service (/s/CODE redirects to the long URL).
 * (member.php's block list is ContentApi's and validate_membership is MemberApi's.)
 *
 * Data: blog.json. Tables: posts (stored fields of a post; post_status publish / private / draft for top-level
 * posts, inherit for sub posts; "_hidden"), attachments (post_id, image, thumbnail, video, is_video), comments
 * (WordPress comment fields, comment_approved "0" = hidden, is_featured), likes (post_id, who), bookmarks
 * (post_id, userid), reports, short_urls. Site paths ("/blog/...") are sent as
 * absolute URLs; pictures are served from files/blog/, uploads are stored there.
 * Members (login id = member id, "_password") are read from member.json when it has them.
 */
public final class BlogApi {
    static final String PATH = "/apis/andyblog.php";
    /** The blog owner's forum user id: the only account that may write posts. */
    static final String OWNER = "575";
    static final int COMMENTS_PER_PAGE = 10;
    static final int FEATURED_PER_POST = 3;

    private BlogApi() { }

    public static void register(ReplacementServer s) {
        Store d = s.data("blog");
        s.files("/blog/");

        // ---- post lists: JSON arrays of post wrappers, [] when none ----
        s.action(PATH, "get_posts", r -> {
            synchronized (d) {
                return posts(d, s, r, paged(r, visible(d, p -> true)));
            }
        });
        s.action(PATH, "get_member_posts", r -> {
            synchronized (d) {
                return posts(d, s, r, paged(r, visible(d, p -> "private".equals(str(p, "post_status")))));
            }
        });
        s.action(PATH, "get_bookmarked_posts", r -> {
            String uid = r.param("userid", "");
            synchronized (d) {
                return posts(d, s, r, paged(r, visible(d, p -> !uid.isEmpty() && bookmarked(d, id(p), uid))));
            }
        });
        s.action(PATH, "get_replied_posts", r -> {
            String uid = r.param("userid", "");
            synchronized (d) {
                return posts(d, s, r, visible(d, p -> !uid.isEmpty()
                        && !rows(d.table("comments"), c -> id(p).equals(str(c, "comment_post_ID")) && uid.equals(str(c, "user_id"))).isEmpty()));
            }
        });
        s.action(PATH, "get_hidden_posts", r -> {
            boolean owner = OWNER.equals(r.param("userid"));
            synchronized (d) {
                List<JsonObject> rows = owner ? newestFirst(rows(d.table("posts"), p -> isTop(p) && published(p) && hidden(p))) : new ArrayList<>();
                return posts(d, s, r, rows);
            }
        });
        // type all | article (no pictures) | photo | video; keyword in the title or the text (tags left out)
        s.action(PATH, "search_posts", r -> {
            String type = r.param("type", "all");
            String kw = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
            synchronized (d) {
                List<JsonObject> rows = visible(d, p -> {
                    if (!kw.isEmpty() && !text(d, p).contains(kw)) return false;
                    switch (type) {
                        case "article": return allAttachments(d, p).isEmpty();
                        case "photo": return allAttachments(d, p).stream().anyMatch(a -> !isVideo(a));
                        case "video": return allAttachments(d, p).stream().anyMatch(BlogApi::isVideo);
                        default: return true;
                    }
                });
                return posts(d, s, r, paged(r, rows));
            }
        });

        // ---- one post: the wrapper, or {} when there is none ----
        s.action(PATH, "get_post", r -> {
            synchronized (d) {
                JsonObject p = post(d, r.param("post_id"));
                boolean owner = OWNER.equals(r.param("userid"));
                if (p == null || !isTop(p) || !published(p) || (hidden(p) && !owner)) return Reply.json("{}");
                return Reply.json(wrapper(d, s, r, p));
            }
        });
        // the owner's newest unpublished post, with its sub posts and attachments
        s.action(PATH, "get_draft", r -> {
            String uid = r.param("userid", OWNER);
            synchronized (d) {
                List<JsonObject> drafts = newestFirst(rows(d.table("posts"), p -> isTop(p) && "draft".equals(str(p, "post_status"))
                        && uid.equals(str(p, "post_author"))));
                return Reply.json(drafts.isEmpty() ? "{}" : wrapper(d, s, r, drafts.get(0)).toString());
            }
        });
        s.action(PATH, "get_sub_posts", r -> {
            synchronized (d) {
                JsonArray a = new JsonArray();
                for (JsonObject sub : subPosts(d, r.param("post_id", ""))) a.add(wrapper(d, s, r, sub));
                return Reply.json(a);
            }
        });

        // ---- authoring (owner only) ----
        s.action(PATH, "add_post", r -> {
            String uid = r.param("userid", "");
            if (!OWNER.equals(uid)) return error("only the blog owner can write posts");
            String parent = r.param("parent_id", "0");
            String content = r.param("content", "");
            synchronized (d) {
                JsonObject parentPost = "0".equals(parent) ? null : post(d, parent);
                if (!"0".equals(parent) && parentPost == null) return error("no such post " + parent);
                boolean draft = !"0".equals(r.param("draft", "1"));
                String status = parentPost != null ? "inherit" : draft ? "draft" : "publish";
                String id = String.valueOf(d.nextId("posts"));
                String now = now();
                d.table("posts").add(obj("ID", id, "post_author", uid, "post_date", now, "post_modified", now,
                        "post_title", r.param("title", ""), "post_content", content, "post_status", status, "post_parent", parent));
                d.save();
                return ok(obj("post_id", id));
            }
        });
        s.action(PATH, "update_post", r -> {
            synchronized (d) {
                JsonObject p = post(d, r.param("post_id"));
                if (p == null) return error("no such post");
                if (r.param("title") != null) p.addProperty("post_title", r.param("title"));
                if (r.param("content") != null) p.addProperty("post_content", r.param("content"));
                p.addProperty("post_modified", now());
                d.save();
                return ok(null);
            }
        });
        // status private (members only) or publish; the post date becomes the publishing time
        s.action(PATH, "publish_post", r -> {
            String status = "private".equals(r.param("status")) ? "private" : "publish";
            synchronized (d) {
                JsonObject p = post(d, r.param("post_id"));
                if (p == null || !isTop(p)) return error("no such post");
                if (r.param("title") != null) p.addProperty("post_title", r.param("title"));
                if (r.param("content") != null) p.addProperty("post_content", r.param("content"));
                String now = now();
                if ("draft".equals(str(p, "post_status"))) p.addProperty("post_date", now);
                p.addProperty("post_modified", now);
                p.addProperty("post_status", status);
                d.save();
                return ok(null);
            }
        });
        s.action(PATH, "toggle_hidden_post", r -> {
            synchronized (d) {
                JsonObject p = post(d, r.param("post_id"));
                if (p == null || !isTop(p)) return error("no such post");
                p.addProperty("_hidden", !hidden(p));
                d.save();
                return ok(obj("hidden", hidden(p)));
            }
        });
        // a post goes with its sub posts, their attachments, comments, likes and bookmarks
        s.action(PATH, "delete_post", r -> {
            String id = r.param("post_id", "");
            synchronized (d) {
                JsonObject p = post(d, id);
                if (p == null) return error("no such post");
                List<String> ids = new ArrayList<>();
                ids.add(id);
                for (JsonObject sub : subPosts(d, id)) ids.add(id(sub));
                for (String x : ids) {
                    remove(d.table("posts"), "ID", x);
                    remove(d.table("attachments"), "post_id", x);
                    remove(d.table("comments"), "comment_post_ID", x);
                    remove(d.table("likes"), "post_id", x);
                    remove(d.table("bookmarks"), "post_id", x);
                }
                d.save();
                return ok(null);
            }
        });
        // multipart: post_id + file part "media" (a JPEG); answers the new attachment
        s.action(PATH, "upload_media", r -> {
            String postId = r.param("post_id", "");
            byte[] data = r.file("media");
            if (data == null) {
                for (String name : r.fileParts()) data = r.file(name);
            }
            if (data == null || data.length == 0) return error("no file");
            synchronized (d) {
                if (post(d, postId) == null) return error("no such post");
                String id = String.valueOf(d.nextId("attachments"));
                String file = "upload_" + id + (isPng(data) ? ".png" : ".jpg");
                Path dir = s.dataDir().resolve("files").resolve("blog");
                Files.createDirectories(dir);
                Files.write(dir.resolve(file), data);
                JsonObject a = obj("id", id, "post_id", postId, "image", "/blog/" + file, "thumbnail", "/blog/" + file,
                        "video", "", "is_video", false);
                d.table("attachments").add(a);
                d.save();
                JsonObject out = attachment(a, s.base());
                out.addProperty("error", 0);
                return Reply.json(out);
            }
        });
        s.action(PATH, "remove_attachment", r -> {
            String id = r.param("attachment_id", "");
            synchronized (d) {
                JsonObject a = find(d.table("attachments"), "id", id);
                if (a == null) return error("no such attachment");
                String image = str(a, "image");
                remove(d.table("attachments"), "id", id);
                d.save();
                // an uploaded file goes too
                if (image != null && image.startsWith("/blog/upload_")) {
                    Files.deleteIfExists(s.dataDir().resolve("files").resolve(image.substring(1)));
                }
                return ok(null);
            }
        });

        // ---- likes (by user id, else by device) and bookmarks (by user id) ----
        s.action(PATH, "like_post", r -> like(d, r, true));
        s.action(PATH, "unlike_post", r -> like(d, r, false));
        s.action(PATH, "bookmark_post", r -> bookmark(d, r, true));
        s.action(PATH, "remove_bookmark_post", r -> bookmark(d, r, false));

        // ---- comments: top level after after_id (oldest first, 10 a page); userid "0" = everyone ----
        s.action(PATH, "get_comments", r -> {
            String postId = r.param("post_id", "");
            int after = r.intParam("after_id", 0);
            String uid = r.param("userid", "0");
            synchronized (d) {
                List<JsonObject> rows = rows(d.table("comments"), c -> postId.equals(str(c, "comment_post_ID"))
                        && "0".equals(str(c, "comment_parent")) && approved(c) && num(c, "comment_ID", 0) > after
                        && ("0".equals(uid) || uid.isEmpty() || uid.equals(str(c, "user_id"))));
                return Reply.json(comments(d, byId(rows), COMMENTS_PER_PAGE));
            }
        });
        s.action(PATH, "get_sub_comments", r -> {
            String parent = r.param("comment_id", "");
            int after = r.intParam("after_id", 0);
            synchronized (d) {
                List<JsonObject> rows = rows(d.table("comments"), c -> parent.equals(str(c, "comment_parent"))
                        && approved(c) && num(c, "comment_ID", 0) > after);
                return Reply.json(comments(d, byId(rows), COMMENTS_PER_PAGE));
            }
        });
        // a comment, or with parent_id a reply to one
        s.action(PATH, "add_comment", r -> {
            String postId = r.param("post_id", "");
            String uid = r.param("userid", "");
            String content = r.param("content", "");
            String parent = r.param("parent_id", "0");
            if (uid.isEmpty()) return error("not logged in");
            if (content.trim().isEmpty()) return error("empty comment");
            synchronized (d) {
                JsonObject p = post(d, postId);
                if (p == null) return error("no such post");
                if (!"0".equals(parent)) {
                    JsonObject pc = find(d.table("comments"), "comment_ID", parent);
                    if (pc == null || !postId.equals(str(pc, "comment_post_ID"))) return error("no such comment");
                }
                String id = String.valueOf(d.nextId("comments"));
                String now = now();
                d.table("comments").add(obj("comment_ID", id, "comment_post_ID", postId,
                        "comment_author", r.param("loginid", ""), "comment_author_email", r.param("email", ""),
                        "comment_author_url", "", "comment_author_IP", "127.0.0.1", "comment_date", now, "comment_date_gmt", gmt(now),
                        "comment_content", content, "comment_karma", "0", "comment_approved", "1",
                        "comment_agent", r.header("User-Agent") == null ? "" : r.header("User-Agent"), "comment_type", "",
                        "comment_parent", parent, "user_id", uid, "nickname", r.param("nickname", ""), "is_featured", false));
                d.save();
                return ok(obj("comment_id", id));
            }
        });
        s.action(PATH, "toggle_hidden_comment", r -> {
            synchronized (d) {
                JsonObject c = find(d.table("comments"), "comment_ID", r.param("comment_id"));
                if (c == null) return error("no such comment");
                c.addProperty("comment_approved", approved(c) ? "0" : "1");
                d.save();
                return ok(null);
            }
        });
        // a comment goes with its replies
        s.action(PATH, "delete_comment", r -> {
            String id = r.param("comment_id", "");
            synchronized (d) {
                if (find(d.table("comments"), "comment_ID", id) == null) return error("no such comment");
                remove(d.table("comments"), "comment_ID", id);
                remove(d.table("comments"), "comment_parent", id);
                d.save();
                return ok(null);
            }
        });
        // {"status":"success"} or {"status":"fail","msg":...} (ReportDM reads "status")
        s.action(PATH, "report_comment", r -> {
            String loginid = r.param("loginid", "");
            String why = login(s, loginid, r.param("password"));
            if (why != null) return failure(why);
            synchronized (d) {
                JsonObject c = find(d.table("comments"), "comment_ID", r.param("comment_id"));
                if (c == null || !r.param("blog_id", "").equals(str(c, "comment_post_ID"))) return failure("no such comment");
                d.table("reports").add(obj("id", d.nextId("reports"), "blog_id", r.param("blog_id"), "comment_id", r.param("comment_id"),
                        "loginid", loginid, "reason", r.param("reason", ""), "other", r.param("other", ""), "date", now()));
                d.save();
                return Reply.json(obj("status", "success"));
            }
        });

        // ---- short links ----
        s.action(PATH, "shorten_url", r -> {
            String url = r.param("url_long", "");
            if (url.isEmpty()) return error("no url");
            synchronized (d) {
                JsonObject row = find(d.table("short_urls"), "url", url);
                if (row == null) {
                    row = obj("code", Integer.toString(d.nextId("short_urls"), 36), "url", url);
                    d.table("short_urls").add(row);
                    d.save();
                }
                return ok(obj("url_short", s.base() + "/s/" + str(row, "code"), "url_long", url));
            }
        });
        s.routePrefix("GET", "/s/", r -> {
            String code = r.path().substring(3);
            JsonObject row;
            synchronized (d) {
                row = find(d.table("short_urls"), "code", code);
            }
            if (row == null) return Reply.status(404, "no short link " + code);
            return Reply.status(302, "").header("Location", str(row, "url"));
        });
    }

    // ---- replies ----

    private static Reply ok(JsonObject extra) {
        JsonObject o = obj("error", 0);
        if (extra != null) for (String k : extra.keySet()) o.add(k, extra.get(k));
        return Reply.json(o);
    }

    private static Reply error(String msg) {
        return Reply.json(obj("error", 1, "msg", msg));
    }

    // ---- posts ----

    private static String id(JsonObject p) { return str(p, "ID"); }

    private static JsonObject post(Store d, String id) {
        return id == null ? null : find(d.table("posts"), "ID", id);
    }

    private static boolean isTop(JsonObject p) {
        String parent = str(p, "post_parent");
        return parent == null || parent.isEmpty() || "0".equals(parent);
    }

    private static boolean published(JsonObject p) {
        String st = str(p, "post_status");
        return "publish".equals(st) || "private".equals(st);
    }

    private static boolean hidden(JsonObject p) {
        JsonElement h = p.get("_hidden");
        return h != null && h.isJsonPrimitive() && h.getAsBoolean();
    }

    /** Published, not hidden top-level posts that match, newest first. */
    private static List<JsonObject> visible(Store d, Predicate<JsonObject> keep) {
        return newestFirst(rows(d.table("posts"), p -> isTop(p) && published(p) && !hidden(p) && keep.test(p)));
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject p) -> String.valueOf(str(p, "post_date")))
                .thenComparingInt(p -> num(p, "ID", 0)).reversed());
        return rows;
    }

    private static List<JsonObject> subPosts(Store d, String parentId) {
        return byId(rows(d.table("posts"), p -> parentId.equals(str(p, "post_parent"))), "ID");
    }

    /** One page: page (1 = first) of per_page (default 10). */
    private static List<JsonObject> paged(Request r, List<JsonObject> rows) {
        int per = Math.max(1, r.intParam("per_page", 10));
        int page = Math.max(1, r.intParam("page", 1));
        return page(rows, (page - 1) * per, per);
    }

    /** Title and text of the post and its sub posts, tags left out, lower case. */
    private static String text(Store d, JsonObject p) {
        StringBuilder sb = new StringBuilder(String.valueOf(str(p, "post_title"))).append(' ').append(str(p, "post_content"));
        for (JsonObject sub : subPosts(d, id(p))) sb.append(' ').append(str(sub, "post_content"));
        return sb.toString().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
    }

    private static List<JsonObject> attachmentsOf(Store d, String postId) {
        return byId(rows(d.table("attachments"), a -> postId.equals(str(a, "post_id"))), "id");
    }

    private static List<JsonObject> allAttachments(Store d, JsonObject p) {
        List<JsonObject> all = new ArrayList<>(attachmentsOf(d, id(p)));
        for (JsonObject sub : subPosts(d, id(p))) all.addAll(attachmentsOf(d, id(sub)));
        return all;
    }

    private static boolean isVideo(JsonObject a) {
        JsonElement v = a.get("is_video");
        return v != null && v.isJsonPrimitive() && v.getAsBoolean();
    }

    private static JsonObject attachment(JsonObject a, String base) {
        String image = abs(base, str(a, "image"));
        String thumb = str(a, "thumbnail");
        return obj("id", str(a, "id"), "image", image, "thumbnail", isEmpty(thumb) ? image : abs(base, thumb),
                "video", abs(base, str(a, "video") == null ? "" : str(a, "video")), "is_video", isVideo(a));
    }

    private static Reply posts(Store d, ReplacementServer s, Request r, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject p : rows) a.add(wrapper(d, s, r, p));
        return Reply.json(a);
    }

    /**
     * The post wrapper the app reads: {"post":{the 23 post fields, "comments":[featured]}, "sub":[...],
     * "attachments":[...], "comments_count", "like_count", "is_like", "is_bookmark", "andy_comment_count"},
     * counted for the asking user (userid) or device (imei).
     */
    private static JsonObject wrapper(Store d, ReplacementServer s, Request r, JsonObject p) {
        String id = id(p);
        String base = s.base();
        String date = str(p, "post_date");
        String modified = isEmpty(str(p, "post_modified")) ? date : str(p, "post_modified");
        List<JsonObject> comments = rows(d.table("comments"), c -> id.equals(str(c, "comment_post_ID")) && approved(c));
        String count = String.valueOf(comments.size());

        JsonObject post = obj("ID", id, "post_author", str(p, "post_author"), "post_date", date, "post_date_gmt", gmt(date),
                "post_content", String.valueOf(str(p, "post_content")).replace("src=\"/", "src=\"" + base + "/"), "post_title", str(p, "post_title"),
                "post_excerpt", excerpt(str(p, "post_content")), "post_status", str(p, "post_status"),
                "comment_status", "open", "ping_status", "closed", "post_password", "", "post_name", "post-" + id,
                "to_ping", "", "pinged", "", "post_modified", modified, "post_modified_gmt", gmt(modified),
                "post_content_filtered", "", "post_parent", isEmpty(str(p, "post_parent")) ? "0" : str(p, "post_parent"),
                "guid", base + "/?p=" + id, "menu_order", "0", "post_type", "post", "post_mime_type", "",
                "comment_count", count);
        List<JsonObject> featured = byId(rows(d.table("comments"), c -> id.equals(str(c, "comment_post_ID"))
                && "0".equals(str(c, "comment_parent")) && approved(c) && bool(c, "is_featured")));
        post.add("comments", comments(d, featured, FEATURED_PER_POST));

        JsonObject w = obj("post", post);
        JsonArray sub = new JsonArray();
        for (JsonObject sp : subPosts(d, id)) sub.add(wrapper(d, s, r, sp));
        w.add("sub", sub);
        JsonArray att = new JsonArray();
        for (JsonObject a : attachmentsOf(d, id)) att.add(attachment(a, base));
        w.add("attachments", att);

        String who = who(r);
        String uid = r.param("userid", "");
        w.addProperty("comments_count", count);
        w.addProperty("like_count", String.valueOf(rows(d.table("likes"), l -> id.equals(str(l, "post_id"))).size()));
        w.addProperty("is_like", who != null && !rows(d.table("likes"), l -> id.equals(str(l, "post_id")) && who.equals(str(l, "who"))).isEmpty());
        w.addProperty("is_bookmark", !uid.isEmpty() && bookmarked(d, id, uid));
        w.addProperty("andy_comment_count", String.valueOf(comments.stream().filter(c -> OWNER.equals(str(c, "user_id")) && "0".equals(str(c, "comment_parent"))).count()));
        return w;
    }

    /** The first words of the text, tags left out. */
    private static String excerpt(String html) {
        String t = html == null ? "" : html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        return t.length() > 60 ? t.substring(0, 60) : t;
    }

    // ---- likes and bookmarks ----

    /** "u:<userid>" for a user, "d:<imei>" for a guest device, null when the request names neither. */
    private static String who(Request r) {
        String uid = r.param("userid", "");
        if (!uid.isEmpty()) return "u:" + uid;
        String imei = r.param("imei", "");
        return imei.isEmpty() ? null : "d:" + imei;
    }

    private static Reply like(Store d, Request r, boolean on) {
        String postId = r.param("post_id", "");
        String who = who(r);
        if (who == null) return error("no user or device");
        synchronized (d) {
            if (post(d, postId) == null) return error("no such post");
            List<JsonObject> mine = rows(d.table("likes"), l -> postId.equals(str(l, "post_id")) && who.equals(str(l, "who")));
            if (on && mine.isEmpty()) d.table("likes").add(obj("post_id", postId, "who", who, "date", now()));
            if (!on) for (JsonObject l : mine) d.table("likes").remove(l);
            d.save();
            return ok(obj("like_count", rows(d.table("likes"), l -> postId.equals(str(l, "post_id"))).size()));
        }
    }

    private static boolean bookmarked(Store d, String postId, String uid) {
        return !rows(d.table("bookmarks"), b -> postId.equals(str(b, "post_id")) && uid.equals(str(b, "userid"))).isEmpty();
    }

    private static Reply bookmark(Store d, Request r, boolean on) {
        String postId = r.param("post_id", "");
        String uid = r.param("userid", "");
        if (uid.isEmpty()) return error("not logged in");
        synchronized (d) {
            if (post(d, postId) == null) return error("no such post");
            boolean has = bookmarked(d, postId, uid);
            if (on && !has) d.table("bookmarks").add(obj("post_id", postId, "userid", uid, "date", now()));
            if (!on) for (JsonObject b : rows(d.table("bookmarks"), b -> postId.equals(str(b, "post_id")) && uid.equals(str(b, "userid")))) {
                d.table("bookmarks").remove(b);
            }
            d.save();
            return ok(null);
        }
    }

    // ---- comments ----

    private static boolean approved(JsonObject c) {
        return !"0".equals(str(c, "comment_approved"));
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : "1".equals(e.getAsString()));
    }

    private static List<JsonObject> byId(List<JsonObject> rows) {
        return byId(rows, "comment_ID");
    }

    private static List<JsonObject> byId(List<JsonObject> rows, String key) {
        rows.sort(Comparator.comparingInt(o -> num(o, key, 0)));
        return rows;
    }

    /** Up to {@code max} comments as sent: the 16 fields, is_featured and the count of visible replies. */
    private static JsonArray comments(Store d, List<JsonObject> rows, int max) {
        JsonArray a = new JsonArray();
        for (JsonObject c : rows) {
            if (a.size() >= max) break;
            String cid = str(c, "comment_ID");
            JsonObject o = new JsonObject();
            for (String k : new String[]{"comment_ID", "comment_post_ID", "comment_author", "comment_author_email", "comment_author_url",
                    "comment_author_IP", "comment_date", "comment_date_gmt", "comment_content", "comment_karma", "comment_approved",
                    "comment_agent", "comment_type", "comment_parent", "user_id", "nickname"}) {
                String v = str(c, k);
                o.addProperty(k, v == null ? ("comment_parent".equals(k) || "comment_karma".equals(k) ? "0"
                        : "comment_date_gmt".equals(k) ? gmt(str(c, "comment_date")) : "") : v);
            }
            o.addProperty("is_featured", bool(c, "is_featured"));
            o.addProperty("sub_comment_count", rows(d.table("comments"), x -> cid.equals(str(x, "comment_parent")) && approved(x)).size());
            a.add(o);
        }
        return a;
    }

    // ---- dates: stored in Hong Kong time, "yyyy-MM-dd HH:mm:ss" ----

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return f.format(new Date());
    }

    private static String gmt(String local) {
        if (local == null) return "";
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            in.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(in.parse(local));
        } catch (Exception e) {
            return local;
        }
    }

    private static boolean isPng(byte[] data) {
        return data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    // ---- members (member.json of the member area, read only) ----

    private static boolean hasMembers(ReplacementServer s) {
        Store m = s.data("member");
        synchronized (m) {
            return m.root().size() > 0;
        }
    }

    /** The member object whose login id or member id is {@code id}, searched anywhere in member.json; null when none. */
    private static JsonObject member(ReplacementServer s, String id) {
        if (isEmpty(id)) return null;
        Store m = s.data("member");
        synchronized (m) {
            JsonElement accounts = m.root().get("accounts");
            return findMember(accounts != null ? accounts : m.root(), id, 0);
        }
    }

    private static JsonObject findMember(JsonElement e, String id, int depth) {
        if (e == null || depth > 5) return null;
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new String[]{"member_id", "memberid", "MemberID", "loginid", "login_id", "LoginID"}) {
                if (o.has(k) && o.get(k).isJsonPrimitive() && id.equalsIgnoreCase(o.get(k).getAsString())) return o;
            }
            for (String k : o.keySet()) {
                JsonObject f = findMember(o.get(k), id, depth + 1);
                if (f != null) return f;
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                JsonObject f = findMember(x, id, depth + 1);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Why the login id / password pair is refused, or null. Any pair is taken while member.json has no members. */
    private static String login(ReplacementServer s, String loginid, String password) {
        if (isEmpty(loginid)) return "not logged in";
        if (!hasMembers(s)) return null;
        JsonObject m = member(s, loginid);
        if (m == null) return "unknown member";
        for (String k : new String[]{"_password", "password", "Password"}) {
            if (m.has(k) && m.get(k).isJsonPrimitive()) return m.get(k).getAsString().equals(password) ? null : "wrong password";
        }
        return null;
    }
}
