/*
 * Binds the membership routes to the replacement server: register() hands each web method or PHP
 * action a lambda that reads the request parameters, looks up the account in member.json, and
 * answers with Reply.asmx, Reply.json or Reply.status. Any read or change of member.json happens
 * while holding the Store's own monitor, and save() is called before that lock is released. The
 * content and shell stores are read under their own locks, taken one at a time and not while the
 * member lock is held. Registration, renewal and event payment only store an unpaid row and return
 * an HTML page saying it is unpaid, so no expiry date or status is ever moved forward by a
 * payment.
 */
package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import static fanclub.stub.Util.*;

/**
 * Membership calls: login and member data web methods under /awc618_app/AWC_WWW.asmx/ (MemberLogin, UpdateProfile,
 * UpdateShippingAddress, getUserPointHistory, getUserOnlineRenewHistory, GetAppData, CheckMembership, event sign-up
 * JoinMemberActivity / PayMemberActivity), register.php (register, renew) and member.php (e-member cards, account
 * cancellation, validate_membership). Data: member.json ("accounts" with "_password" and "_status"); the card and the
 * past renewal rows of content.json and the application years of shell.json ("prices") are read as they are.
 * Payment is not rebuilt: registration, renewal and event payment answer a page saying the payment is unpaid, and no
 * membership is ever extended.
 */
public final class MemberApi {
    static final String WS = "/awc618_app/AWC_WWW.asmx/";
    private static final Pattern EMAIL = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    private MemberApi() { }

    public static void register(ReplacementServer s) {
        Store d = s.data("member");

        // ---------------------------------------------------------------- login and member data
        ws(s, "MemberLogin", r -> {
            JsonObject a;
            synchronized (d) {
                a = account(d, r.param("ploginid"));
            }
            if (a == null || !String.valueOf(str(a, "_password")).equals(r.param("ppassword"))) return Reply.asmx(obj("error", "invalid"));
            switch (status(a)) {
                case "blocked":
                    return Reply.asmx(obj("error", "blocked"));
                case "continuous_renewal":
                    return Reply.asmx(obj("error", "blocked", "OnlyForThisYear", 1, "thisYear", str(a, "_this_year"), "lastYear", str(a, "_last_year")));
                case "normal":
                    break;
                case "renewal":
                    return Reply.asmx(user(a, s, "renew", 1));
                case "need_renew":
                    return Reply.asmx(user(a, s, "renew_url", "/member/renew/"));
                default: // invalid, cancelled
                    return Reply.asmx(obj("error", "invalid"));
            }
            if (expired(a)) return Reply.asmx(user(a, s, "renew_url", "/member/renew/", "expiry", str(a, "expiry_date")));
            return Reply.asmx(user(a, s, "lang", str(a, "_lang") == null ? "tc" : str(a, "_lang")));
        });

        ws(s, "UpdateProfile", r -> {
            String email = r.param("email", "").trim();
            if (!email.isEmpty() && !EMAIL.matcher(email).matches()) return Reply.status(400, "invalid email address");
            synchronized (d) {
                JsonObject a = account(d, r.param("login_id"));
                if (a == null || !active(a)) return Reply.status(404, "unknown member " + r.param("login_id"));
                if (r.param("nick_name") != null) a.addProperty("nick_name", r.param("nick_name"));
                if (!email.isEmpty()) a.addProperty("email", email);
                if (r.param("mobile") != null) a.addProperty("tel_mobile", r.param("mobile"));
                if (!isEmpty(r.param("others"))) {
                    d.table("profile_requests").add(obj("id", d.nextId("profile_requests"), "member_id", str(a, "memberid"),
                            "text", r.param("others"), "date", now()));
                }
                d.save();
                return Reply.asmx(obj("result", "success", "member_id", str(a, "memberid")));
            }
        });

        // address and region: two values each, "first,second", every value URL-encoded
        ws(s, "UpdateShippingAddress", r -> {
            String[] address = pair(r.param("address")), region = pair(r.param("region"));
            synchronized (d) {
                JsonObject a = account(d, r.param("login_id"));
                if (a == null || !active(a)) return Reply.status(404, "unknown member " + r.param("login_id"));
                a.addProperty("shipping_address_1", address[0]);
                a.addProperty("shipping_address_2", address[1]);
                a.addProperty("shipping_address_1_region", region[0]);
                a.addProperty("shipping_address_2_region", region[1]);
                d.save();
                return Reply.asmx(obj("result", "success", "member_id", str(a, "memberid")));
            }
        });

        // points history, oldest first
        ws(s, "getUserPointHistory", r -> {
            String id = memberNo(d, r.param("ploginid"));
            synchronized (d) {
                return Reply.asmx(out(sort(rows(d.table("points_history"), o -> id != null && id.equalsIgnoreCase(str(o, "_member_id"))),
                        "until_date", false), null, s.base()));
            }
        });

        // applications and renewals, newest first: content.json's past rows and the applications sent here
        ws(s, "getUserOnlineRenewHistory", r -> {
            String id = memberNo(d, r.param("ploginid"));
            List<JsonObject> rows = new ArrayList<>();
            if (id != null) {
                Store c = s.data("content");
                synchronized (c) {
                    for (JsonObject o : rows(c.table("renew_history"), o -> id.equalsIgnoreCase(str(o, "_member_id")))) {
                        rows.add(obj("app_date", str(o, "app_date"), "app__year_from", str(o, o.has("app__year_from") ? "app__year_from" : "app_year_from"),
                                "app_status", str(o, "app_status")));
                    }
                }
                synchronized (d) {
                    for (JsonObject o : rows(d.table("applications"), o -> id.equalsIgnoreCase(str(o, "member_id")))) {
                        rows.add(obj("app_date", str(o, "created"), "app__year_from", str(o, "year"), "app_status", "Unpaid"));
                    }
                }
            }
            return Reply.asmx(obj("reg_history", out(sort(rows, "app_date", true), null, s.base())));
        });

        // the application form: years of shell.json's prices, fees and picker lists of member.json, in lang
        ws(s, "GetAppData", r -> {
            JsonObject form = appData(s, d, Util.lang(r.param("lang")), r.param("region", "hk"));
            return form == null ? Reply.asmx(obj("error", "no application for region " + r.param("region"))) : Reply.asmx(form);
        });

        // guardian / referrer check: a current member (not a shop-only account)
        ws(s, "CheckMembership", r -> {
            JsonObject a;
            synchronized (d) {
                a = account(d, r.param("membership_no"));
            }
            if (a == null || !currentMember(a)) return Reply.asmx(obj("has_id", "False"));
            return Reply.asmx(obj("has_id", "True", "list", obj("member_name_ch", str(a, "member_name_ch"), "member_name_en", str(a, "member_name_en"))));
        });

        // ---------------------------------------------------------------- event sign-up
        ws(s, "JoinMemberActivity", r -> {
            JsonObject event = event(s, r.param("pid"));
            if (event == null) return Reply.asmx(obj("error", "Event not found"));
            String[] numbers = split(r.param("mem_number")), ids = split(r.param("id")), names = split(r.param("name")), contacts = split(r.param("contact"));
            int n = Math.max(Math.max(numbers.length, ids.length), Math.max(names.length, contacts.length));
            int limit = num(event, "wpcf_activity_each_limit", 0);
            if (limit > 0 && n > limit) return Reply.asmx(obj("error", "At most " + limit + " people per registration"));
            boolean membersOnly = num(event, "wpcf_activity_member_only", 0) == 1;
            String invalid = "-1";
            JsonArray joined = new JsonArray();
            synchronized (d) {
                for (int i = 0; i < n; i++) {
                    String no = at(numbers, i).trim();
                    if (isEmpty(at(names, i)) || isEmpty(at(contacts, i))) return Reply.asmx(obj("error", "Name and email are required"));
                    if (no.isEmpty() && membersOnly) return Reply.asmx(obj("error", "This event is for members only"));
                    JsonObject a = no.isEmpty() ? null : account(d, no);
                    if (!no.isEmpty() && (a == null || !currentMember(a)) && "-1".equals(invalid)) invalid = no;
                    String type = a == null ? (no.isEmpty() ? "GUEST" : "") : "hk".equalsIgnoreCase(str(a, "application_region")) ? "HKG" : "OVS";
                    joined.add(obj("mem_number", no, "id", at(ids, i), "name", at(names, i), "contact", at(contacts, i), "pid", str(event, "ID"),
                            "member_type", type, "member_cost", "HKD$ " + fee(event, type, "hkd"), "invalid_number", null));
                }
            }
            for (JsonElement e : joined) e.getAsJsonObject().addProperty("invalid_number", invalid);
            return Reply.asmx(obj("joined_mem_info", joined));
        });

        // event payment: the registration is stored as unpaid and the payment page says so
        ws(s, "PayMemberActivity", r -> {
            JsonObject event = event(s, r.param("pid"));
            if (event == null) return Reply.asmx(page("Event registration", "<p>Event not found.</p>"));
            String cur = "usd".equalsIgnoreCase(r.param("cur", "hkd").trim()) ? "usd" : "hkd";
            String[] numbers = split(r.param("mem_number")), names = split(r.param("name"));
            synchronized (d) {
                JsonObject payer = account(d, r.param("username"));
                if (payer == null || !active(payer)) return Reply.asmx(page("Event registration", "<p>Please log in again.</p>"));
                int total = 0;
                JsonArray people = new JsonArray();
                for (int i = 0; i < Math.max(numbers.length, names.length); i++) {
                    String no = at(numbers, i).trim();
                    JsonObject a = no.isEmpty() ? null : account(d, no);
                    if (!no.isEmpty() && (a == null || !currentMember(a))) return Reply.asmx(page("Event registration", "<p>Membership no. " + escapeHtml(no) + " is not valid.</p>"));
                    String type = a == null ? "GUEST" : "hk".equalsIgnoreCase(str(a, "application_region")) ? "HKG" : "OVS";
                    int f = fee(event, type, cur);
                    total += f;
                    people.add(obj("mem_number", no, "name", at(names, i), "member_type", type, "fee", f));
                }
                int id = d.nextId("event_registrations");
                d.table("event_registrations").add(obj("id", id, "pid", str(event, "ID"), "username", str(payer, "memberid"), "attendees", people,
                        "currency", cur, "amount", total, "status", "unpaid", "created", now()));
                d.save();
                return Reply.asmx(page("Event registration",
                        "<p>Event: " + escapeHtml(str(event, "title")) + "</p><p>Registration no. " + id + " for " + people.size() + " people.</p>"
                                + "<p class=\"amount\">Amount due: " + cur.toUpperCase() + " " + total + "</p>"
                                + "<p class=\"status\">Payment status: unpaid</p><p>Online payment is not available; the registration stays unpaid.</p>"));
            }
        });

        // ---------------------------------------------------------------- register.php
        s.action("/apis/register.php", "register", r -> application(s, d, r, false));
        s.action("/apis/register.php", "renew", r -> application(s, d, r, true));

        // ---------------------------------------------------------------- member.php
        s.action("/apis/member.php", "e_member_card", r -> {
            JsonObject a = login(d, r);
            if (a == null) return failure("Login ID or password is not correct");
            if (!currentMember(a)) return failure("No member card");
            List<JsonObject> cards = cards(s, d, a);
            for (JsonObject c : cards) if (c.has("current_year") && c.get("current_year").getAsBoolean()) return success(out(c.getAsJsonObject("card"), null, s.base()));
            return failure("No member card");
        });
        s.action("/apis/member.php", "e_member_cards", r -> {
            JsonObject a = login(d, r);
            if (a == null) return failure("Login ID or password is not correct");
            return success(out(sort(cards(s, d, a), "year", true), null, s.base()));
        });
        s.action("/apis/member.php", "member_cancellation", r -> {
            synchronized (d) {
                JsonObject a = login(d, r);
                if (a == null) return failure("Login ID or password is not correct");
                a.addProperty("_status", "cancelled");
                a.addProperty("_cancelled", now());
                d.save();
            }
            return success(null);
        });
        // start-up check: is the stored member still an active account
        s.action("/apis/member.php", "validate_membership", r -> {
            JsonObject a;
            synchronized (d) {
                a = account(d, r.param("member_id"));
            }
            boolean valid = a != null && active(a) && !expired(a);
            return Reply.json(obj("error", 0, "valid", valid));
        });
    }

    // ==================================================================== helpers

    private static void ws(ReplacementServer s, String method, Handler h) {
        s.route("POST", WS + method, h);
    }

    /** The account whose member no. or login id is {@code id} (ignoring case), or null. */
    static JsonObject account(Store d, String id) {
        if (isEmpty(id)) return null;
        JsonObject a = find(d.table("accounts"), "memberid", id.trim());
        return a != null ? a : find(d.table("accounts"), "member_id", id.trim());
    }

    private static String memberNo(Store d, String id) {
        synchronized (d) {
            JsonObject a = account(d, id);
            return a == null ? null : str(a, "memberid");
        }
    }

    private static String status(JsonObject a) {
        String st = str(a, "_status");
        return st == null ? "normal" : st;
    }

    /** Not blocked, invalid or cancelled (an expired account is still active). */
    private static boolean active(JsonObject a) {
        String st = status(a);
        return !st.equals("blocked") && !st.equals("invalid") && !st.equals("cancelled");
    }

    private static boolean expired(JsonObject a) {
        String exp = str(a, "expiry_date");
        return !isEmpty(exp) && exp.compareTo(today()) < 0;
    }

    /** An active fan club member (not a shop-only account) whose membership has not expired. */
    private static boolean currentMember(JsonObject a) {
        return active(a) && !"14".equals(str(a, "usergroupid")) && !expired(a);
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** member.php login: loginid (login id or member no.) with its password, or null. */
    private static JsonObject login(Store d, Request r) {
        synchronized (d) {
            JsonObject a = account(d, r.param("loginid"));
            if (a == null || !active(a) || isEmpty(r.param("password")) || !r.param("password").equals(str(a, "_password"))) return null;
            return a;
        }
    }

    /** The MemberLogin answer for an account: {"user":{...}} plus the given fields. */
    private static JsonObject user(JsonObject a, ReplacementServer s, Object... kv) {
        JsonObject o = obj(kv);
        JsonObject u = out(a, null, s.base());
        o.add("user", u);
        return o;
    }

    /** Cards of content.json (by "_loginid") and of member.json for the account. */
    private static List<JsonObject> cards(ReplacementServer s, Store d, JsonObject a) {
        String id = str(a, "member_id"), no = str(a, "memberid");
        List<JsonObject> out = new ArrayList<>();
        Store c = s.data("content");
        synchronized (c) {
            out.addAll(rows(c.table("member_cards"), o -> String.valueOf(str(o, "_loginid")).equalsIgnoreCase(id) || String.valueOf(str(o, "_loginid")).equalsIgnoreCase(no)));
        }
        synchronized (d) {
            out.addAll(rows(d.table("member_cards"), o -> String.valueOf(str(o, "_loginid")).equalsIgnoreCase(id) || String.valueOf(str(o, "_loginid")).equalsIgnoreCase(no)));
        }
        return out;
    }

    private static String[] pair(String v) {
        String[] out = {"", ""};
        if (v == null) return out;
        String[] parts = v.split(",", -1);
        for (int i = 0; i < 2 && i < parts.length; i++) {
            try {
                out[i] = URLDecoder.decode(parts[i], "UTF-8");
            } catch (Exception e) {
                out[i] = parts[i];
            }
        }
        return out;
    }

    private static String[] split(String v) {
        return v == null || v.isEmpty() ? new String[0] : v.split(",", -1);
    }

    private static String at(String[] a, int i) {
        return i < a.length && a[i] != null ? a[i] : "";
    }

    private static JsonObject event(ReplacementServer s, String pid) {
        if (isEmpty(pid)) return null;
        Store c = s.data("content");
        synchronized (c) {
            return find(c.table("events"), "ID", pid.trim());
        }
    }

    /** Event fee of one attendee: Hong Kong members pay the local fee, everybody else the overseas one. */
    private static int fee(JsonObject event, String type, String cur) {
        String key = "wpcf_activity_fee_" + cur + ("HKG".equals(type) ? "" : "_oversea");
        return num(event, key, 0);
    }

    /** The application years of a region (shell.json prices, oldest first). */
    private static List<JsonObject> years(ReplacementServer s, String region) {
        Store sh = s.data("shell");
        synchronized (sh) {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject o : rows(sh.table("prices"), o -> region.equalsIgnoreCase(str(o, "region")))) rows.add(o.deepCopy());
            return sort(rows, "year", false);
        }
    }

    private static boolean usdAccepted(ReplacementServer s) {
        Store sh = s.data("shell");
        synchronized (sh) {
            JsonObject c = sh.root().has("app_config") ? sh.root().getAsJsonObject("app_config") : null;
            return c == null || !c.has("usd_payment_accept") || c.get("usd_payment_accept").getAsBoolean();
        }
    }

    /** The form data of GetAppData; null when the region has no fees or no application year. */
    private static JsonObject appData(ReplacementServer s, Store d, String lang, String region) {
        JsonObject form, fees;
        synchronized (d) {
            JsonObject all = d.root().getAsJsonObject("fees");
            if (all == null || !all.has(region)) return null;
            fees = all.getAsJsonObject(region).deepCopy();
            form = d.root().getAsJsonObject("app_form").deepCopy();
        }
        List<JsonObject> years = years(s, region);
        if (years.isEmpty()) return null;
        JsonObject o = new JsonObject();
        JsonArray prices = new JsonArray();
        for (JsonObject y : years) {
            JsonObject p = obj("year", num(y, "year", 0), "appEndDate", str(y, "appEndDate"));
            for (String k : fees.keySet()) if (!k.equals("unavail")) p.add(k, fees.get(k));
            p.addProperty("ruleUrl", s.base() + "/member/rules_" + ("en".equals(lang) ? "en" : "sc".equals(lang) ? "cn" : "zh") + ".html");
            prices.add(p);
        }
        o.add("application_prices", prices);
        JsonObject codes = form.getAsJsonObject("codes");
        for (String k : codes.keySet()) o.add(k, codes.get(k));
        JsonObject labels = form.getAsJsonObject("labels");
        String l = lang.equals("jp") ? "en" : lang;
        for (String k : labels.keySet()) {
            JsonObject byLang = labels.getAsJsonObject(k);
            o.add(k, byLang.has(l) ? byLang.get(l) : byLang.get("en"));
        }
        o.add("unavail", fees.has("unavail") ? fees.get("unavail") : new JsonArray());
        return o;
    }

    /**
     * register.php at=register / at=renew: checks the form, stores the application as unpaid and answers the
     * Register model {"status":"success","html":<payment page>,"post_data":{...}}; a bad form gets status "fail".
     * The membership itself is never extended: payment is not available.
     */
    private static Reply application(ReplacementServer s, Store d, Request r, boolean renew) {
        String region = r.param("region", "hk");
        JsonObject form = appData(s, d, "en", region);
        if (form == null) return fail("No application for region " + region);
        JsonArray prices = form.getAsJsonArray("application_prices");

        JsonObject member = null;
        synchronized (d) {
            if (renew) {
                member = account(d, r.param("username"));
                if (member == null || !active(member) || "14".equals(str(member, "usergroupid"))) return fail("Membership no. " + r.param("username") + " cannot be renewed");
            }
            String guardian = r.param("guardian_member_id", "").trim();
            if (!guardian.isEmpty()) {
                JsonObject g = account(d, guardian);
                if (g == null || !currentMember(g)) return fail("The guardian's membership no. is not valid");
            }
            String referrer = r.param("membership_no", "").trim();
            if (!referrer.isEmpty()) {
                JsonObject g = account(d, referrer);
                if (g == null || !currentMember(g)) return fail("The referrer's membership no. is not valid");
            }
        }
        if (isEmpty(r.param("chinese_name")) || isEmpty(r.param("english_name"))) return fail("Name is required");
        if (isEmpty(r.param("date_of_birth_year"))) return fail("Date of birth is required");
        String email = r.param("email_address", "").trim();
        if (!EMAIL.matcher(email).matches()) return fail("Email address is not valid");
        if (!"1".equals(r.param("agreement"))) return fail("The rules must be accepted");
        boolean oldPhoto = renew && "1".equals(r.param("use_old_photo"));
        if (!oldPhoto && isEmpty(r.param("upload_photo"))) return fail("A member photo is required");

        // the year applied for: the chosen one, or the latest for a renewal
        int yearIndex = renew ? prices.size() - 1 : Math.max(0, Math.min(prices.size() - 1, r.intParam("app_year_choice", 0)));
        JsonObject price = prices.get(yearIndex).getAsJsonObject();

        // member_period is the index among the visible period buttons: 1y HKD, 1y USD, 5y HKD, 5y USD
        boolean usd = usdAccepted(s) && price.has("oneYearFeeUsd");
        List<String> periods = new ArrayList<>();
        periods.add("1 HKD");
        if (usd) periods.add("1 USD");
        if (!renew) {
            periods.add("5 HKD");
            if (usd) periods.add("5 USD");
        }
        int pi = r.intParam("member_period", 0);
        String period = periods.get(pi >= 0 && pi < periods.size() ? pi : 0);
        boolean five = period.startsWith("5");
        String cur = period.endsWith("USD") ? "USD" : "HKD";
        int amount = amount(str(price, (five ? "five" : "one") + "YearFee" + ("USD".equals(cur) ? "Usd" : "")));
        String receive = r.param("receive_method", "0");
        if ("1".equals(receive)) amount += amount(str(price, (five ? "five" : "one") + "Guahao" + ("USD".equals(cur) ? "Usd" : "Hkd")));
        if ("2".equals(receive)) {
            JsonArray ids = form.getAsJsonArray("cn_post_id");
            JsonArray fees = form.getAsJsonArray("USD".equals(cur) ? "us_post" : "hk_post");
            String courier = r.param("speed_post_area", "");
            for (int i = 0; i < ids.size(); i++) if (ids.get(i).getAsString().equals(courier)) amount += amount(fees.get(i).getAsString()) * (five ? 5 : 1);
        }

        JsonObject post = new JsonObject();
        for (java.util.Map.Entry<String, String> e : r.params().entrySet()) {
            if (e.getKey().equals("upload_photo") || e.getKey().equals("upload_id_photo")) post.addProperty(e.getKey(), e.getValue().isEmpty() ? "" : "<" + e.getValue().length() + " chars>");
            else post.addProperty(e.getKey(), e.getValue());
        }
        int id;
        synchronized (d) {
            id = d.nextId("applications");
            d.table("applications").add(obj("id", id, "type", renew ? "renew" : "register", "member_id", member == null ? "" : str(member, "memberid"),
                    "region", region, "year", String.valueOf(num(price, "year", 0)), "period", five ? 5 : 1, "currency", cur, "amount", amount,
                    "status", "unpaid", "created", now(), "form", post));
            d.save();
        }
        String title = renew ? "Membership renewal" : "Membership application";
        String html = page(title, "<p>" + (renew ? "Renewal" : "Application") + " no. " + id + " for " + num(price, "year", 0)
                + (five ? " (5 years)" : " (1 year)") + ".</p><p>Name: " + escapeHtml(r.param("english_name")) + "</p>"
                + "<p class=\"amount\">Amount due: " + cur + "$ " + amount + "</p><p class=\"status\">Payment status: unpaid</p>"
                + "<p>Online payment is not available; " + (renew ? "the expiry date stays unchanged until the renewal is paid" : "the membership starts only after payment") + ".</p>");
        JsonObject res = obj("status", "success", "html", html, "error", null);
        JsonObject pd = new JsonObject();
        for (String k : new String[]{"member_period", "receive_method", "english_name", "region"}) if (post.has(k)) pd.add(k, post.get(k));
        res.add("post_data", pd);
        return Reply.json(res);
    }

    private static Reply fail(String msg) {
        return Reply.json(obj("status", "fail", "html", "", "error", msg));
    }

    /** The number in a fee text such as "HKD$ 200" (0 when none). */
    private static int amount(String fee) {
        if (fee == null) return 0;
        String digits = fee.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + escapeHtml(title) + "</title></head><body><h1>" + escapeHtml(title) + "</h1>" + body + "</body></html>";
    }
}
