package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.List;

import static fanclub.stub.Util.*;

/**
 * App start and shell calls: info.php app_config, android_release.txt, register.php device tokens and prices,
 * the forum login/logout (cookies) and pages, and every other web page the app opens. Data: shell.json.
 */
public final class ShellApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    static final String SESSION = "fc_session", USER = "fc_user";

    private ShellApi() { }

    public static void register(ReplacementServer s) {
        Store d = s.data("shell");

        // config flags; campaign_url may be a site path
        s.action("/apis/info.php", "app_config", r -> {
            JsonObject c = d.root().has("app_config") ? d.root().getAsJsonObject("app_config") : new JsonObject();
            return success(clean(c, s.base()));
        });

        // release file: line 1 ignored (version name), line 2 version code, line 3 update URL
        s.route("GET", "/apis/android_release.txt", r -> {
            JsonObject rel = d.root().getAsJsonObject("release");
            if (rel == null) return Reply.status(404, "no release");
            return Reply.text(str(rel, "name") + "\n" + num(rel, "version", 0) + "\n" + abs(s.base(), str(rel, "url")) + "\n");
        });

        // push tokens, one row per token
        s.action("/apis/register.php", "register_device_token", r -> {
            String uid = r.param("userID"), token = r.param("token");
            if (isEmpty(uid) || isEmpty(token)) return Reply.json(obj("error", "1", "msg", "userID and token are required"));
            synchronized (d) {
                JsonArray t = d.table("device_tokens");
                remove(t, "token", token);
                t.add(obj("userID", uid, "token", token, "type", r.param("type", "android"), "registered", now()));
                d.save();
            }
            return Reply.json(obj("error", "0"));
        });
        s.action("/apis/register.php", "revoke_device_token", r -> {
            String token = r.param("token");
            if (isEmpty(token)) return Reply.json(obj("error", "1", "msg", "token is required"));
            int n;
            synchronized (d) {
                n = remove(d.table("device_tokens"), "token", token);
                d.save();
            }
            return Reply.json(n > 0 ? obj("error", "0") : obj("error", "1", "msg", "unknown token"));
        });

        // application prices of a region, oldest year first (the app takes the last as the latest)
        s.action("/apis/register.php", "get_price", r -> {
            String region = r.param("region", "hk");
            List<JsonObject> rows = sort(rows(d.table("prices"), o -> region.equalsIgnoreCase(str(o, "region"))), "year", false);
            return Reply.json(out(rows, null, s.base()));
        });

        // forum login; any non-empty login id and password opens a session (member data is MemberApi's)
        s.route("POST", "/forum/weblogin.php", r -> {
            String id = r.param("loginid"), pwd = r.param("password");
            if (isEmpty(id) || isEmpty(pwd)) return Reply.html(page("Login", "<p>Login failed: login id and password are required.</p>"));
            String hash = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
            synchronized (d) {
                d.table("forum_sessions").add(obj("session", hash, "loginid", id, "created", now()));
                d.save();
            }
            return Reply.html(page("Login", "<p>Logged in as " + escapeHtml(id) + ".</p>")).cookie(SESSION, hash).cookie(USER, id);
        });
        // forum logout ends the session of the cookie (if any) and clears the cookies
        s.route("GET", "/forum/weblogout.php", r -> {
            String hash = r.cookie(SESSION);
            if (hash != null) synchronized (d) {
                if (remove(d.table("forum_sessions"), "session", hash) > 0) d.save();
            }
            return Reply.html(page("Logout", "<p>Logged out.</p>")).cookie(SESSION, null).cookie(USER, null);
        });
        // forum avatars: files/forum/avatar_<u>.png, else files/forum/avatar.png
        s.route("GET", "/forum/image.php", r -> {
            Path dir = s.dataDir().resolve("files/forum");
            String u = r.param("u", "").replaceAll("[^0-9A-Za-z_-]", "");
            Path f = dir.resolve("avatar_" + u + ".png");
            if (!Files.isRegularFile(f)) f = dir.resolve("avatar.png");
            return Files.isRegularFile(f) ? Reply.bytes(Files.readAllBytes(f), "image/png") : Reply.status(404, "no avatar");
        });

        s.files("/awc618_app/");
        // every other page the app opens: HOST/forum/, str_*_url and newinfo_* pages, notice guid?lang=..., campaign, /app/
        s.routePrefix("GET", "/", r -> {
            String p = r.path();
            if (p.startsWith("/apis/") || p.startsWith("/awc618_app/")) return Reply.status(404, "no route for GET " + p);
            String lang = lang(r.param("lang"));
            JsonObject pg = find(d.table("pages"), "path", p);
            if (pg == null && !p.endsWith("/")) pg = find(d.table("pages"), "path", p + "/");
            if (pg == null) pg = post(s, p);
            if (pg == null) return Reply.html(page(p, "<p>Page " + escapeHtml(p) + "</p><p class=\"lang\">" + lang + "</p>"));
            pg = out(pg, lang, s.base());
            String body = str(pg, "body");
            if (p.startsWith("/forum")) body += forumStatus(d, r);
            return Reply.html(page(str(pg, "title"), body + "<p class=\"lang\">" + lang + "</p>"));
        });
    }

    /** A content post (notice, event, track, highlight, news) whose guid is this path, as a page, or null. */
    private static JsonObject post(ReplacementServer s, String path) {
        Store c = s.data("content");
        for (String t : new String[]{"notices", "events", "tracks", "highlights", "news"}) {
            for (JsonObject o : rows(c.table(t), o -> path.equals(str(o, "guid")) || path.equals(str(o, "guid") + "/"))) {
                JsonObject pg = obj("path", path, "title", str(o, o.has("title") ? "title" : "post_title"), "body", str(o, o.has("content") ? "content" : "post_content"));
                if (o.has("_i18n")) {
                    JsonObject tr = new JsonObject();
                    for (String l : o.getAsJsonObject("_i18n").keySet()) {
                        JsonObject src = o.getAsJsonObject("_i18n").getAsJsonObject(l), dst = new JsonObject();
                        if (src.has("title") || src.has("post_title")) dst.add("title", src.has("title") ? src.get("title") : src.get("post_title"));
                        if (src.has("content") || src.has("post_content")) dst.add("body", src.has("content") ? src.get("content") : src.get("post_content"));
                        tr.add(l, dst);
                    }
                    pg.add("_i18n", tr);
                }
                return pg;
            }
        }
        return null;
    }

    /** Who the forum session cookie belongs to. */
    private static String forumStatus(Store d, Request r) {
        String hash = r.cookie(SESSION);
        JsonObject sess;
        synchronized (d) {
            sess = hash == null ? null : find(d.table("forum_sessions"), "session", hash);
        }
        return sess == null ? "<p class=\"login\">Not logged in.</p>" : "<p class=\"login\">Logged in as " + escapeHtml(str(sess, "loginid")) + ".</p>";
    }

    /** A plain page with the parts the app's injected scripts look for (.bar1, #kv, .main-content div.row, footer). */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + escapeHtml(title) + "</title></head><body><div class=\"bar1\"></div><div id=\"kv\"></div><div class=\"main-content\"><div class=\"row\"><h1>"
                + escapeHtml(title) + "</h1>" + body + "</div></div><footer></footer></body></html>";
    }
}
