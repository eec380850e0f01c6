package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static fanclub.stub.Util.*;

/**
 * Content calls: the ASP.NET-style web methods under /awc618_app/AWC_WWW.asmx/ (master table, member detail, notices,
 * events, Andy track, highlights, news, privileges, newsletters, likes, comments, calendar events, videos) and the
 * PHP API calls of CommonDM / ReportDM (emoji, upload, SF countries, block list). Renewal history, member cards and
 * cancellation are MemberApi's (it reads content.json's rows). Data: content.json.
 */
public final class ContentApi {
    static final String WS = "/awc618_app/AWC_WWW.asmx/";

    private ContentApi() { }

    public static void register(ReplacementServer s) {
        Store d = s.data("content");

        // master table; rows changed after the given UpdateDateTime ("" = all); DataValue as JSON text
        ws(s, "getMasterTable", r -> {
            JsonArray res = new JsonArray();
            synchronized (d) {
                res.add(obj("DataType", "BannerSetting", "DataValue", changed(d.table("BannerSetting"), r.param("pBannerSettingUpdateDateTime"), s).toString()));
                res.add(obj("DataType", "AppAD", "DataValue", changed(d.table("AppAD"), r.param("pAppADUpdateDateTime"), s).toString()));
                res.add(obj("DataType", "AppAD_AutoClose_Seconds", "DataValue", num(d.root(), "AppAD_AutoClose_Seconds", 10)));
            }
            return Reply.asmx(res);
        });
        // the member details of ploginid (an empty array when unknown)
        ws(s, "getMemberDetail", r -> {
            JsonObject m = find(d.table("member_details"), "member_id", r.param("ploginid"));
            JsonArray a = new JsonArray();
            if (m != null) a.add(out(m, null, s.base()));
            return Reply.asmx(a);
        });
        // notices; "_members_only" rows only when pis_logged_in=1; newest first
        ws(s, "getMemberNotices", r -> {
            boolean in = r.intParam("pis_logged_in", 0) == 1;
            List<JsonObject> rows = sort(rows(d.table("notices"), o -> in || num(o, "_members_only", 0) == 0), "post_date", true);
            return Reply.asmx(out(page(rows, r.intParam("query_offset", 0), r.intParam("query_num", 10)), r.param("plang"), s.base()));
        });
        // events as an object keyed by ID (each value has a title); ppid = one event
        ws(s, "getMemberEvents", r -> {
            String ppid = r.param("ppid", "");
            List<JsonObject> rows = sort(rows(d.table("events"), o -> ppid.isEmpty() || ppid.equals(str(o, "ID"))), "date", true);
            JsonObject res = new JsonObject();
            for (JsonObject o : page(rows, r.intParam("query_offset", 0), r.intParam("query_num", 10))) res.add(str(o, "ID"), out(o, r.param("plang"), s.base()));
            res.addProperty("total", rows.size());
            return Reply.asmx(res);
        });
        // posts with likes and comments
        ws(s, "getAndyTrack", r -> posts(s, d, r, "tracks"));
        ws(s, "getActivitiesHighlight", r -> posts(s, d, r, "highlights"));
        ws(s, "getNews", r -> posts(s, d, r, "news"));
        // like (once per login id); answers the new count
        ws(s, "LikePost", r -> {
            String pid = r.param("pid"), who = r.param("login_id");
            synchronized (d) {
                if (post(d, pid) == null) return Reply.asmx(obj("error", "no post " + pid));
                if (isEmpty(who)) return Reply.asmx(obj("error", "login_id is required"));
                JsonArray likes = d.table("likes");
                if (rows(likes, o -> pid.equals(str(o, "pid")) && who.equalsIgnoreCase(str(o, "login_id"))).isEmpty()) {
                    likes.add(obj("pid", pid, "login_id", who, "date", now()));
                    d.save();
                }
                return Reply.asmx(obj("error", "0", "count", obj("like_count", likeCount(d, post(d, pid)))));
            }
        });
        // comment on a post (comment_parent "" = top level)
        ws(s, "AddComment", r -> {
            String pid = r.param("pid"), who = r.param("login_id"), text = r.param("comment");
            synchronized (d) {
                if (post(d, pid) == null) return Reply.asmx(obj("error", "no post " + pid));
                if (isEmpty(who) || isEmpty(text)) return Reply.asmx(obj("error", "login_id and comment are required"));
                int id = d.nextId("comments");
                String uid = r.param("uid", "");
                d.table("comments").add(obj("comment_ID", String.valueOf(id), "pid", pid, "comment_parent", r.param("comment_parent", "0"),
                        "comment_author", who, "nick_name", r.param("member_name", who), "comment_content", text, "comment_date", now(),
                        "user_pic", "/forum/image.php?u=" + uid + "&type=profile", "uid", uid));
                d.save();
                return Reply.asmx(obj("error", "0", "comment_ID", String.valueOf(id)));
            }
        });
        // privileges grouped by category; slug gets the language suffix the app maps back to HK/TW/CN
        ws(s, "getMemberPrivilege", r -> {
            String lang = lang(r.param("plang"));
            String suffix = lang.equals("en") ? "" : "_" + lang;
            JsonArray res = new JsonArray();
            for (JsonObject c : rows(d.table("privilege_categories"), null)) {
                JsonObject cat = out(c, lang, s.base());
                String key = str(c, "_key");
                List<JsonObject> posts = sort(rows(d.table("privileges"), o -> key != null && key.equals(str(o, "_cat"))), "post_date", true);
                cat.addProperty("cat_slug", str(c, "cat_slug") + suffix);
                cat.add("posts", out(page(posts, r.intParam("query_offset", 0), r.intParam("query_num", 10)), lang, s.base()));
                res.add(cat);
            }
            return Reply.asmx(res);
        });
        // newsletters, newest first
        ws(s, "getMemberNewsletter", r -> {
            List<JsonObject> rows = sort(rows(d.table("newsletters"), null), "date", true);
            return Reply.asmx(out(page(rows, r.intParam("query_offset", 0), r.intParam("query_num", 10)), null, s.base()));
        });
        // calendar events and videos changed after pUpdateDateTime ("" = all)
        ws(s, "getSysEvents", r -> Reply.asmx(changed(d.table("SysEvents"), r.param("pUpdateDateTime"), s)));
        ws(s, "getSysEventList", r -> Reply.asmx(out(sort(rows(d.table("SysEvents"), o -> num(o, "IsDelete", 0) == 0), "StartTime", false), null, s.base())));
        ws(s, "getAndyVideos", r -> Reply.asmx(changed(d.table("AndyVideos"), r.param("pUpdateDateTime"), s)));

        // the news tab's web pages (HOST/newinfo/...): lists of the tables, newest first, each entry linking to its post
        // page (and attachments); members-only notices are left out (the page has no login)
        newinfo(s, d, "mem-notice/", "Notices", "notices", "post_date", o -> num(o, "_members_only", 0) == 0);
        newinfo(s, d, "mem-activity/", "Activities", "events", "date", null);
        newinfo(s, d, "mem-activity-highlights/", "Activity highlights", "highlights", "post_date", null);
        for (String c : new String[]{"hk", "tw", "cn"}) newinfo(s, d, "mem-privilege-" + c + "/", "Privileges", "privileges", "post_date", o -> c.equals(str(o, "_cat")));
        for (String c : new String[]{"news/", "news-article/", "w-news/"}) newinfo(s, d, c, "News", "news", "post_date", null);
        for (String c : new String[]{"movie", "music", "magazine", "other"}) newinfo(s, d, "news-" + c + "/", "News", "news", "post_date", o -> ("news_" + c).equals(str(o, "_cat")));
        newinfo(s, d, "newsletter/", "Newsletters", "newsletters", "date", null);

        // sticker packages
        s.route("GET", "/apis/v2/emoji", r -> success(out(rows(d.table("emoji"), null), null, s.base())));
        // photo upload; a multipart "image" part is stored and served under /awc618_app/uploads/
        s.route("POST", "/apis/v2/upload", r -> {
            byte[] img = r.file("image");
            if (img == null || img.length == 0) return failure("no image received");
            synchronized (d) {
                int id = d.nextId("uploads");
                String name = id + (png(img) ? ".png" : ".jpg");
                Path f = s.dataDir().resolve("files/awc618_app/uploads/" + name);
                Files.createDirectories(f.getParent());
                Files.write(f, img);
                int[] size = size(img);
                JsonObject row = obj("id", id, "absolute_path", "/awc618_app/uploads/" + name, "image_width", size[0], "image_height", size[1], "date", now());
                d.table("uploads").add(row);
                d.save();
                return success(out(row, null, s.base()));
            }
        });
        // the SF country list (uid, country code, description)
        s.action("/apis/info.php", "get_sf_country", r -> success(out(rows(d.table("sf_countries"), null), null, s.base())));
        // block list per login id
        s.action("/apis/member.php", "blocked_users", r -> {
            String id = login(r);
            if (id == null) return failure("Please login");
            JsonArray a = new JsonArray();
            for (JsonObject o : rows(d.table("blocked_users"), o -> id.equalsIgnoreCase(str(o, "loginid")))) a.add(obj("block_user_id", str(o, "block_user_id")));
            return success(a);
        });
        s.action("/apis/member.php", "block_user", r -> block(d, r, r.param("block_user_id"), true));
        s.action("/apis/member.php", "unblock_user", r -> block(d, r, r.param("unblock_user_id"), false));
    }

    private static void ws(ReplacementServer s, String method, Handler h) {
        s.route("POST", WS + method, h);
    }

    /**
     * GET /newinfo/<path>: a page listing the rows of {@code table} that match, newest first by {@code dateKey}, in the
     * language of ?lang= (tc by default): title (title / post_title / title_<lang>), date, a link to its page (guid or
     * url_<lang>), its photo or image, and its attachments.
     */
    private static void newinfo(ReplacementServer s, Store d, String path, String heading, String table, String dateKey, Predicate<JsonObject> keep) {
        s.route("GET", "/newinfo/" + path, r -> {
            String lang = lang(r.param("lang"));
            StringBuilder b = new StringBuilder("<ul class=\"posts\">");
            synchronized (d) {
                for (JsonObject row : sort(rows(d.table(table), keep), dateKey, true)) {
                    JsonObject o = out(row, lang, s.base());
                    String title = str(o, o.has("title") ? "title" : o.has("post_title") ? "post_title" : "title_" + lang);
                    String link = str(o, o.has("guid") ? "guid" : "url_" + lang);
                    b.append("<li><span class=\"date\">").append(escapeHtml(str(o, dateKey))).append("</span> ");
                    b.append(link == null ? escapeHtml(title) : "<a href=\"" + escapeHtml(link) + "\">" + escapeHtml(title) + "</a>");
                    for (String img : new String[]{"photo", "image"}) {
                        if (!isEmpty(str(o, img))) b.append(" <a class=\"photo\" href=\"").append(escapeHtml(str(o, img))).append("\"><img src=\"").append(escapeHtml(str(o, img))).append("\"></a>");
                    }
                    if (o.has("attachments") && o.get("attachments").isJsonArray()) {
                        for (JsonObject a : rows(o.getAsJsonArray("attachments"), x -> x.has("guid"))) {
                            b.append(" <a class=\"attachment\" href=\"").append(escapeHtml(str(a, "guid"))).append("\">").append(escapeHtml(str(a, "post_title"))).append("</a>");
                        }
                    }
                    b.append("</li>");
                }
            }
            return Reply.html(ShellApi.page(heading, b.append("</ul>").toString()));
        });
    }

    /** Rows with UpdateDateTime after {@code since} ("" or null = all), as sent. */
    private static JsonArray changed(JsonArray table, String since, ReplacementServer s) {
        return out(rows(table, o -> isEmpty(since) || String.valueOf(str(o, "UpdateDateTime")).compareTo(since) > 0), null, s.base());
    }

    /** A post of any kind (tracks, highlights, news share one id space), or null. */
    private static JsonObject post(Store d, String id) {
        for (String t : new String[]{"tracks", "highlights", "news"}) {
            JsonObject o = find(d.table(t), "ID", id);
            if (o != null) return o;
        }
        return null;
    }

    private static int likeCount(Store d, JsonObject post) {
        String id = str(post, "ID");
        return num(post, "like_count", 0) + rows(d.table("likes"), o -> id.equals(str(o, "pid"))).size();
    }

    /**
     * getAndyTrack / getActivitiesHighlight / getNews: ppid "" = a page (query_offset, query_num) newest first, else that
     * one post (looked up in every post table); cat filters news ("news" = all); each post carries like_count, is_like for
     * username, and its comments (c_offset, c_num; c_num 0 = all) with comment_count.
     */
    private static Reply posts(ReplacementServer s, Store d, Request r, String table) {
        String ppid = r.param("ppid", ""), cat = r.param("cat", "news"), who = r.param("username", "");
        JsonArray res = new JsonArray();
        synchronized (d) {
            List<JsonObject> rows;
            if (!ppid.isEmpty()) {
                rows = new ArrayList<>();
                JsonObject p = find(d.table(table), "ID", ppid);
                if (p == null) p = post(d, ppid);
                if (p != null) rows.add(p);
            } else {
                rows = sort(rows(d.table(table), o -> cat.equals("news") || cat.equals(str(o, "_cat"))), "post_date", true);
                rows = page(rows, r.intParam("query_offset", 0), r.intParam("query_num", 10));
            }
            for (JsonObject p : rows) {
                String id = str(p, "ID");
                JsonObject o = out(p, r.param("plang"), s.base());
                o.addProperty("like_count", likeCount(d, p));
                o.addProperty("is_like", !who.isEmpty() && !rows(d.table("likes"), l -> id.equals(str(l, "pid")) && who.equalsIgnoreCase(str(l, "login_id"))).isEmpty() ? 1 : 0);
                List<JsonObject> cs = sort(rows(d.table("comments"), c -> id.equals(str(c, "pid"))), "comment_date", false);
                o.addProperty("comment_count", cs.size());
                JsonArray ca = new JsonArray();
                for (JsonObject c : page(cs, r.intParam("c_offset", 0), r.intParam("c_num", 0))) ca.add(out(c, null, s.base()));
                o.add("comments", ca);
                if (!o.has("attachments")) o.add("attachments", new JsonArray());
                res.add(o);
            }
        }
        return Reply.asmx(res);
    }

    /** The login id of a member.php call (loginid and password both given), or null. */
    private static String login(Request r) {
        String id = r.param("loginid"), pwd = r.param("password");
        return isEmpty(id) || isEmpty(pwd) ? null : id;
    }

    private static Reply block(Store d, Request r, String other, boolean add) {
        String id = login(r);
        if (id == null) return failure("Please login");
        if (isEmpty(other)) return failure("No user given");
        synchronized (d) {
            JsonArray t = d.table("blocked_users");
            boolean has = !rows(t, o -> id.equalsIgnoreCase(str(o, "loginid")) && other.equals(str(o, "block_user_id"))).isEmpty();
            if (add && has) return failure("User already blocked");
            if (!add && !has) return failure("User not blocked");
            if (add) t.add(obj("loginid", id, "block_user_id", other, "date", now()));
            else for (int i = t.size() - 1; i >= 0; i--) {
                JsonObject o = t.get(i).getAsJsonObject();
                if (id.equalsIgnoreCase(str(o, "loginid")) && other.equals(str(o, "block_user_id"))) t.remove(i);
            }
            d.save();
        }
        return success(null);
    }

    private static boolean png(byte[] b) {
        return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    /** Width and height of a PNG or JPEG (0, 0 when unknown). */
    private static int[] size(byte[] b) {
        if (png(b) && b.length >= 24) return new int[]{be(b, 16, 4), be(b, 20, 4)};
        for (int i = 2; i + 9 < b.length; ) {
            if ((b[i] & 0xff) != 0xff) break;
            int m = b[i + 1] & 0xff, len = be(b, i + 2, 2);
            if (m >= 0xc0 && m <= 0xc3) return new int[]{be(b, i + 7, 2), be(b, i + 5, 2)};
            i += 2 + len;
        }
        return new int[]{0, 0};
    }

    private static int be(byte[] b, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (b[at + i] & 0xff);
        return v;
    }

}
