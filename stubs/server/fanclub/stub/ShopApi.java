/*
 * Each shop action reads or changes the shop store while holding that store's lock, and calls
 * save() after every change. Draft products are filtered out before any list, detail, cart or fee
 * is worked out. Member existence and the non-member group are looked up by a recursive search, at
 * most four levels deep, through the member store, which is only read. The lines returned by
 * cart() are priced per currency and member group, and they drive show_cart, get_extra_fee and
 * checkout. Checkout adds the subtotal, a delivery fee (found by region zone and weight) and a
 * supplier charge, then stores the order under nextId and clears the member's cart.
 */
package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import static fanclub.stub.Util.*;

/**
 * The online shop, API_URL/shop.php?at=... (GETs in the query, POSTs as forms): product lists of the old and the
 * new category sets, search, product detail, collection (bookmarks) and cart per member, extra fees, checkout and
 * order history, and the non-member registration. Prices are kept per currency (hkd / usd, chosen by "c").
 * Payment: checkout records an order that stays unpaid and answers a small HTML page saying so (no gateway).
 * Data: shop.json; members (loginid = member_id, group "14" = non-member, who pays the non-member price and cannot
 * buy members-only products) are read from member.json "accounts".
 * Product images are served from files/shop/.
 */
public final class ShopApi {
    static final String PATH = "/apis/shop.php";
    private static final Pattern EMAIL = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    private static final String UNPAID = "unpaid";

    private ShopApi() { }

    public static void register(ReplacementServer s) {
        Store d = s.data("shop");
        s.files("/shop/");

        // ---- product lists (JSON array of products, [] when none) ----
        s.action(PATH, "get_latest_product", r -> {
            List<JsonObject> rows = sort(products(d, null), "added", true);
            return list(d, s, r, page(rows, 0, setting(d, "latest_count", 6)), false);
        });
        s.action(PATH, "get_hot_product", r -> {
            int min = setting(d, "hot_min_sold", 100);
            List<JsonObject> rows = products(d, o -> num(o, "sold", 0) >= min);
            rows.sort(Comparator.comparingInt((JsonObject o) -> num(o, "sold", 0)).reversed());
            return list(d, s, r, rows, false);
        });
        s.action(PATH, "get_point_product", r -> list(d, s, r, sort(products(d, o -> toDouble(str(o, "point")) > 0), "added", true), false));
        s.action(PATH, "get_discount_product", r -> {
            String c = currency(r);
            return list(d, s, r, sort(products(d, o -> toDouble(price(o, "price", c)) < toDouble(price(o, "regular_price", c))), "added", true), false);
        });
        // old set: os_all, os_all_souvenir, os_all_andox_counter, os_all_photo, os_all_concert_souvenir
        s.action(PATH, "get_all_product", r -> {
            String type = r.param("type", "os_all");
            return list(d, s, r, sort(products(d, o -> "os_all".equals(type) || inCat(o, type)), "added", true), false);
        });
        // new set: os_awc_products, os_awc_featured, os_andox_and_box(_recommend|_all), os_awc_collection
        s.action(PATH, "get_product_by_cat", r -> {
            String type = r.param("type", "");
            return list(d, s, r, sort(products(d, o -> inCat(o, type)), "added", true), false);
        });
        // keyword in any language's name, or the product number; literal null when nothing matches
        s.action(PATH, "search_product", r -> {
            String k = r.param("keyword", "").trim().toLowerCase(Locale.ROOT);
            if (k.isEmpty()) return Reply.json("null");
            return list(d, s, r, sort(products(d, o -> matches(o, k)), "added", true), true);
        });

        // ---- product detail ----
        s.action(PATH, "get_product_detail", r -> {
            JsonObject p = product(d, r.param("pid"));
            if (p == null) return Reply.json("null");
            String c = currency(r), lang = lang(r.param("lang"));
            JsonObject loc = out(p, lang, s.base());
            JsonArray images = new JsonArray();
            JsonElement imgs = loc.get("images");
            if (imgs != null && imgs.isJsonArray()) images = imgs.getAsJsonArray();
            JsonObject o = obj("product_id", str(p, "id"), "product_name", str(loc, "name"), "content", str(loc, "content") == null ? "" : str(loc, "content"));
            if (images.size() > 0) o.add("images", images);
            o.addProperty("product_no", str(p, "product_no"));
            o.addProperty("price", price(p, "price", c));
            o.addProperty("regular_price", price(p, "regular_price", c));
            o.addProperty("get_total_stock", num(p, "stock", 0));
            o.addProperty("get_weight", num(p, "weight", 0) + "克");
            o.addProperty("is_in_stock", num(p, "stock", 0) > 0);
            o.addProperty("point", str(p, "point") == null ? "" : str(p, "point"));
            o.addProperty("non_member_price", nonMemberPrice(p, c));
            return Reply.json(o);
        });

        // ---- collection ----
        s.action(PATH, "get_bookmark_list", r -> {
            String id = r.param("loginid");
            if (isEmpty(id)) return Reply.json("null");
            List<JsonObject> rows = new ArrayList<>();
            synchronized (d) {
                for (JsonObject b : sort(rows(d.table("bookmarks"), o -> id.equalsIgnoreCase(str(o, "loginid"))), "added", true)) {
                    JsonObject p = product(d, str(b, "pid"));
                    if (p != null) rows.add(p);
                }
            }
            return list(d, s, r, rows, true);
        });
        s.action(PATH, "bookmark_product", r -> {
            String id = r.param("loginid");
            JsonObject p = product(d, r.param("pid"));
            String err = check(s, id, p);
            if (err != null) return error(err);
            synchronized (d) {
                if (pair(d.table("bookmarks"), id, str(p, "id")) == null) {
                    d.table("bookmarks").add(obj("loginid", id, "pid", str(p, "id"), "added", now()));
                    d.save();
                }
            }
            return ok();
        });
        s.action(PATH, "remove_bookmark_product", r -> {
            String id = r.param("loginid");
            JsonObject p = product(d, r.param("pid"));
            String err = check(s, id, p);
            if (err != null) return error(err);
            synchronized (d) {
                if (!removePair(d.table("bookmarks"), id, str(p, "id"))) return error("not in the collection");
                d.save();
            }
            return ok();
        });

        // ---- cart ----
        s.action(PATH, "add_to_cart", r -> {
            String id = r.param("loginid");
            JsonObject p = product(d, r.param("pid"));
            String err = check(s, id, p);
            if (err != null) return error(err);
            synchronized (d) {
                JsonObject row = pair(d.table("carts"), id, str(p, "id"));
                if (isNonMember(s, id) && toDouble(nonMemberPrice(p, "hkd")) <= 0) return error("members only");
                int want = (row == null ? 0 : num(row, "quantity", 0)) + 1;
                if (want > num(p, "stock", 0)) return error("out of stock");
                if (row == null) d.table("carts").add(obj("loginid", id, "pid", str(p, "id"), "quantity", 1, "added", now()));
                else row.addProperty("quantity", want);
                d.save();
            }
            return ok();
        });
        s.action(PATH, "remove_from_cart", r -> {
            String id = r.param("loginid");
            JsonObject p = product(d, r.param("pid"));
            String err = check(s, id, p);
            if (err != null) return error(err);
            synchronized (d) {
                if (!removePair(d.table("carts"), id, str(p, "id"))) return error("not in the cart");
                d.save();
            }
            return ok();
        });
        s.action(PATH, "update_cart", r -> {
            String id = r.param("loginid");
            JsonObject p = product(d, r.param("pid"));
            String err = check(s, id, p);
            if (err != null) return error(err);
            int q = r.intParam("q", -1);
            if (q < 1 || !String.valueOf(q).equals(r.param("q", "").trim())) return error("quantity must be a whole number of at least 1");
            synchronized (d) {
                JsonObject row = pair(d.table("carts"), id, str(p, "id"));
                if (row == null) return error("not in the cart");
                row.addProperty("quantity", q);
                d.save();
            }
            return ok();
        });
        // quantity is sent as text; an item short of stock gets a non-number text, which blocks the checkout
        s.action(PATH, "show_cart", r -> {
            String id = r.param("loginid");
            if (isEmpty(id)) return Reply.json("null");
            String c = currency(r);
            boolean nonMember = isNonMember(s, id);
            JsonArray a = new JsonArray();
            synchronized (d) {
                for (Item it : cart(d, id, c, nonMember)) {
                    JsonObject loc = out(it.product, r.param("lang"), s.base());
                    String qty = it.product.get("stock") == null || num(it.product, "stock", 0) <= 0 ? "sold out"
                            : it.quantity > num(it.product, "stock", 0) ? "only " + num(it.product, "stock", 0) + " left" : String.valueOf(it.quantity);
                    JsonObject o = obj("id", str(it.product, "id"), "thumbnail", str(loc, "feature_image"), "name", str(loc, "name"),
                            "weight", String.valueOf(num(it.product, "weight", 0)), "price", fmt(it.price), "quantity", qty);
                    o.addProperty("total", round2(it.price * it.quantity));
                    o.addProperty("point", "0");
                    o.addProperty("total_point", 0);
                    o.addProperty("total_weight", (double) num(it.product, "weight", 0) * it.quantity);
                    a.add(o);
                }
            }
            return a.size() == 0 ? Reply.json("null") : Reply.json(a);
        });

        // ---- fees: no m = self pick-up (delivery 0); otherwise by method, the region's zone and the weight ----
        s.action(PATH, "get_extra_fee", r -> {
            String c = currency(r), id = r.param("username");
            boolean point = "1".equals(r.param("is_point_cart"));
            double subtotal = 0, weight = 0;
            synchronized (d) {
                if (!isEmpty(id) && !point) for (Item it : cart(d, id, c, isNonMember(s, id))) {
                    subtotal += it.price * it.quantity;
                    weight += (double) num(it.product, "weight", 0) * it.quantity;
                }
            }
            String w = r.param("w");
            if (!isEmpty(w)) weight = toDouble(w);
            String m = r.param("m");
            Double fee = isEmpty(m) ? Double.valueOf(0) : deliveryFee(d, m, r.param("country"), weight, c);
            if (fee == null) return Reply.json(obj("delivery_fee", "OPERATION_FAILED", "supplier_charge", "OPERATION_FAILED"));
            return Reply.json(obj("delivery_fee", fmt(fee), "supplier_charge", fmt(supplierCharge(d, subtotal))));
        });

        // ---- checkout: records an unpaid order, empties the cart, answers an HTML page ----
        s.action(PATH, "checkout", r -> {
            String id = r.param("username"), c = currency(r);
            int method = r.intParam("shipping_method", 0);
            if (isEmpty(id) || known(s, id) == Boolean.FALSE || method < 1 || method > 5) return Reply.text("OPERATION_FAILED");
            if ("1".equals(r.param("is_point_cart"))) return Reply.text("OPERATION_FAILED"); // no point items are sold here
            String html;
            synchronized (d) {
                List<Item> items = cart(d, id, c, isNonMember(s, id));
                if (items.isEmpty()) return Reply.text("OPERATION_FAILED");
                double subtotal = 0, weight = 0;
                for (Item it : items) {
                    if (it.quantity > num(it.product, "stock", 0)) return Reply.text("OPERATION_FAILED");
                    subtotal += it.price * it.quantity;
                    weight += (double) num(it.product, "weight", 0) * it.quantity;
                }
                String region = r.param("region", "");
                if (method > 1 && region.isEmpty()) region = profileRegion(s, id, r.intParam("shipping_address_choice", 0));
                Double fee = method == 1 ? Double.valueOf(0) : deliveryFee(d, METHODS[method], region, weight, c);
                if (fee == null) return Reply.text("OPERATION_FAILED");
                double charge = supplierCharge(d, subtotal), total = round2(subtotal + fee + charge);

                int oid = d.nextId("orders");
                String orderNo = String.format("AWC%06d", oid);
                JsonArray lines = new JsonArray();
                for (Item it : items) lines.add(obj("pid", str(it.product, "id"), "name", str(it.product, "name"), "quantity", it.quantity, "price", fmt(it.price)));
                JsonObject order = obj("id", oid, "order_no", orderNo, "loginid", id, "order_date", now(), "order_currency", c,
                        "subtotal", fmt(subtotal), "delivery_fee", fmt(fee), "supplier_charge", fmt(charge), "payment_amount", String.format(Locale.ROOT, "%.2f", total),
                        "order_status", UNPAID, "taxonomy", UNPAID, "order_post_code", "", "items", lines);
                order.add("shipping", obj("method", method, "method_name", method == 1 ? "selfpickup" : METHODS[method],
                        "address_choice", r.param("shipping_address_choice", ""), "info", r.param("shipping_info", ""), "region", region,
                        "address", r.param("shipping_address", ""), "postal_code", r.param("postal_code", ""), "salutation", r.param("shipping_s", ""),
                        "name", r.param("shipping_name", ""), "phone", r.param("shipping_ct", ""), "email", r.param("shipping_email", ""),
                        "lang", r.param("lang", "")));
                d.table("orders").add(order);
                JsonArray carts = d.table("carts");
                for (int i = carts.size() - 1; i >= 0; i--) {
                    if (carts.get(i).isJsonObject() && id.equalsIgnoreCase(str(carts.get(i).getAsJsonObject(), "loginid"))) carts.remove(i);
                }
                d.save();
                html = checkoutPage(orderNo, c, subtotal, fee, charge, total, items, r.param("lang"));
            }
            return Reply.html(html);
        });

        // ---- order history, newest first; literal null when none ----
        s.action(PATH, "get_order_history", r -> {
            String id = r.param("loginid");
            if (isEmpty(id)) return Reply.json("null");
            String lang = r.param("lang");
            JsonArray a = new JsonArray();
            synchronized (d) {
                for (JsonObject o : sort(rows(d.table("orders"), x -> id.equalsIgnoreCase(str(x, "loginid"))), "order_date", true)) {
                    JsonArray names = new JsonArray(), amounts = new JsonArray();
                    JsonElement items = o.get("items");
                    if (items != null && items.isJsonArray()) for (JsonElement e : items.getAsJsonArray()) {
                        JsonObject it = e.getAsJsonObject();
                        JsonObject p = find(d.table("products"), "id", str(it, "pid"));
                        names.add(p != null ? str(out(p, lang, s.base()), "name") : str(it, "name"));
                        amounts.add(String.valueOf(num(it, "quantity", 0)));
                    }
                    JsonObject x = obj("order_no", str(o, "order_no"), "payment_amount", str(o, "payment_amount"), "order_currency", str(o, "order_currency"),
                            "order_status", str(o, "order_status"), "order_date", str(o, "order_date"), "taxonomy", str(o, "taxonomy"),
                            "order_post_code", str(o, "order_post_code") == null ? "" : str(o, "order_post_code"));
                    x.add("product_list", names);
                    x.add("product_amount", amounts);
                    a.add(x);
                }
            }
            return a.size() == 0 ? Reply.json("null") : Reply.json(a);
        });

        // ---- non-member registration: success is {"error":"0"}; a refusal carries its message in "error" ----
        s.action(PATH, "create_non_member", r -> {
            String name = r.param("name", ""), cName = r.param("c_name", ""), email = r.param("email", "").trim(), tel = r.param("tel", "");
            if (name.trim().isEmpty() || cName.trim().isEmpty() || email.isEmpty() || tel.trim().isEmpty()) return nonMemberError("all fields are required");
            if (!EMAIL.matcher(email).matches()) return nonMemberError("invalid email address");
            synchronized (d) {
                if (find(d.table("non_members"), "email", email) != null) return nonMemberError("this email is already registered");
                d.table("non_members").add(obj("id", d.nextId("non_members"), "name", name, "c_name", cName, "email", email, "tel", tel,
                        "lang", r.param("lang", ""), "created", now()));
                d.save();
            }
            return Reply.json(obj("error", "0"));
        });
    }

    // ================================================================ helpers

    /** shipping_method 1..5 to the fee method name (1 = self pick-up, no delivery). */
    private static final String[] METHODS = {null, null, "localcourier", "airmail", "speedpost", "sfexpress"};

    /** One cart line with its unit price in the requested currency. */
    private static final class Item {
        final JsonObject product;
        final int quantity;
        final double price;

        Item(JsonObject product, int quantity, double price) {
            this.product = product;
            this.quantity = quantity;
            this.price = price;
        }
    }

    private static Reply ok() { return Reply.json(obj("error", 0)); }

    private static Reply error(String msg) { return Reply.json(obj("error", 1, "msg", msg)); }

    /** create_non_member's refusal: NonMemberAPIHelper takes only the number 0 as an error (the string "0" is success). */
    private static Reply nonMemberError(String msg) { return Reply.json(obj("error", msg)); }

    private static String currency(Request r) {
        return "usd".equalsIgnoreCase(r.param("c", "hkd").trim()) ? "usd" : "hkd";
    }

    private static int setting(Store d, String key, int def) {
        JsonObject st = d.root().has("settings") && d.root().get("settings").isJsonObject() ? d.root().getAsJsonObject("settings") : null;
        return num(st, key, def);
    }

    private static double settingD(Store d, String key, double def) {
        JsonObject st = d.root().has("settings") && d.root().get("settings").isJsonObject() ? d.root().getAsJsonObject("settings") : null;
        String v = str(st, key);
        return v == null ? def : toDouble(v);
    }

    /** Published products that pass {@code keep}. */
    private static List<JsonObject> products(Store d, Predicate<JsonObject> keep) {
        synchronized (d) {
            return rows(d.table("products"), o -> !"draft".equalsIgnoreCase(str(o, "status")) && (keep == null || keep.test(o)));
        }
    }

    /** A published product by id, or null. */
    private static JsonObject product(Store d, String pid) {
        if (isEmpty(pid)) return null;
        synchronized (d) {
            JsonObject p = find(d.table("products"), "id", pid.trim());
            return p == null || "draft".equalsIgnoreCase(str(p, "status")) ? null : p;
        }
    }

    private static boolean inCat(JsonObject p, String cat) {
        JsonElement cats = p.get("cats");
        if (cat == null || cats == null || !cats.isJsonArray()) return false;
        for (JsonElement e : cats.getAsJsonArray()) if (cat.equalsIgnoreCase(e.getAsString())) return true;
        return false;
    }

    private static boolean matches(JsonObject p, String keyword) {
        List<String> texts = new ArrayList<>();
        texts.add(str(p, "name"));
        texts.add(str(p, "product_no"));
        JsonElement i18n = p.get("_i18n");
        if (i18n != null && i18n.isJsonObject()) for (String l : i18n.getAsJsonObject().keySet()) texts.add(str(i18n.getAsJsonObject().getAsJsonObject(l), "name"));
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(keyword)) return true;
        return false;
    }

    /** A price field of a product in a currency: {"hkd": "180", "usd": "23"}; "" when missing. */
    private static String price(JsonObject p, String field, String c) {
        JsonElement e = p.get(field);
        if (e != null && e.isJsonObject()) {
            String v = str(e.getAsJsonObject(), c);
            return v == null ? "" : v;
        }
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The non-member price in a currency, "0" when the product is for members only. */
    private static String nonMemberPrice(JsonObject p, String c) {
        String v = price(p, "non_member_price", c);
        return toDouble(v) > 0 ? v : "0";
    }

    /** The product as a list element, priced as the cart prices it for a non-member or anyone else. */
    private static JsonObject listItem(JsonObject p, String lang, String c, String base, boolean nonMember) {
        JsonObject loc = out(p, lang, base);
        int stock = num(p, "stock", 0);
        String price = nonMember && toDouble(nonMemberPrice(p, c)) > 0 ? nonMemberPrice(p, c) : price(p, "price", c);
        JsonObject o = obj("id", str(p, "id"), "name", str(loc, "name"), "price", price, "get_stock_quantity", String.valueOf(stock),
                "is_in_stock", stock > 0, "regular_price", price(p, "regular_price", c), "point", str(p, "point") == null ? "" : str(p, "point"),
                "feature_image", str(loc, "feature_image"), "shortsupply", stock <= num(p, "low_stock", 5), "type", str(p, "type") == null ? "" : str(p, "type"));
        o.addProperty("non_member_price", nonMemberPrice(p, c));
        return o;
    }

    /** A product list reply; {@code nullWhenEmpty} answers the literal null that some calls use for "nothing". */
    private static Reply list(Store d, ReplacementServer s, Request r, List<JsonObject> rows, boolean nullWhenEmpty) {
        if (rows.isEmpty() && nullWhenEmpty) return Reply.json("null");
        String lang = r.param("lang"), c = currency(r), id = r.param("loginid");
        boolean nonMember = !isEmpty(id) && isNonMember(s, id);
        JsonArray a = new JsonArray();
        for (JsonObject p : rows) a.add(listItem(p, lang, c, s.base(), nonMember));
        return Reply.json(a);
    }

    /** The member's cart lines (published products only), oldest first. Call with the store locked. */
    private static List<Item> cart(Store d, String id, String c, boolean nonMember) {
        List<Item> out = new ArrayList<>();
        for (JsonObject row : sort(rows(d.table("carts"), o -> id.equalsIgnoreCase(str(o, "loginid"))), "added", false)) {
            JsonObject p = find(d.table("products"), "id", str(row, "pid"));
            if (p == null || "draft".equalsIgnoreCase(str(p, "status"))) continue;
            double unit = toDouble(price(p, "price", c));
            // non-members pay the non-member price where the product has one
            if (nonMember && toDouble(nonMemberPrice(p, c)) > 0) unit = toDouble(nonMemberPrice(p, c));
            out.add(new Item(p, Math.max(1, num(row, "quantity", 1)), unit));
        }
        return out;
    }

    private static JsonObject pair(JsonArray t, String id, String pid) {
        for (JsonObject o : rows(t, null)) if (id.equalsIgnoreCase(str(o, "loginid")) && pid.equals(str(o, "pid"))) return o;
        return null;
    }

    private static boolean removePair(JsonArray t, String id, String pid) {
        for (int i = t.size() - 1; i >= 0; i--) {
            JsonElement e = t.get(i);
            if (e.isJsonObject() && id.equalsIgnoreCase(str(e.getAsJsonObject(), "loginid")) && pid.equals(str(e.getAsJsonObject(), "pid"))) {
                t.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Why a member/product request cannot be done, or null. */
    private static String check(ReplacementServer s, String id, JsonObject p) {
        if (isEmpty(id)) return "not logged in";
        if (known(s, id) == Boolean.FALSE) return "unknown member";
        if (p == null) return "no such product";
        return null;
    }

    /** Delivery fee of a method to a region for a weight (g), 0 for no weight, or null when the method does not go there. */
    private static Double deliveryFee(Store d, String method, String region, double weight, String c) {
        String zone = zone(d, region);
        synchronized (d) {
            for (JsonObject rate : rows(d.table("delivery_rates"), o -> method.equalsIgnoreCase(str(o, "m")) && zone.equalsIgnoreCase(str(o, "zone")))) {
                if (weight <= 0) return 0.0;
                double first = toDouble(price(rate, "first", c)), extra = toDouble(price(rate, "extra", c));
                int firstG = num(rate, "first_g", 500), stepG = Math.max(1, num(rate, "step_g", 500));
                double over = Math.max(0, weight - firstG);
                return round2(first + Math.ceil(over / stepG) * extra);
            }
        }
        return null;
    }

    /** The zone of a region given as a code ("HK") or a name ("Hong Kong"); "world" when unknown. */
    private static String zone(Store d, String region) {
        String reg = region == null ? "" : region.trim();
        synchronized (d) {
            for (JsonObject o : rows(d.table("regions"), null)) {
                boolean hit = reg.equalsIgnoreCase(str(o, "code"));
                JsonElement names = o.get("names");
                if (!hit && names != null && names.isJsonArray()) for (JsonElement n : names.getAsJsonArray()) if (reg.equalsIgnoreCase(n.getAsString())) hit = true;
                if (hit) return str(o, "zone");
            }
        }
        return "world";
    }

    private static double supplierCharge(Store d, double subtotal) {
        return round2(subtotal * settingD(d, "supplier_charge_rate", 0));
    }

    // ---- members (member.json of the member area, read only) ----

    /** The member object whose member_id is {@code id}, searched anywhere in member.json; null when none. */
    private static JsonObject member(ReplacementServer s, String id) {
        Store m = s.data("member");
        synchronized (m) {
            JsonElement accounts = m.root().get("accounts");
            return findMember(accounts != null ? accounts : m.root(), id, 0);
        }
    }

    private static JsonObject findMember(JsonElement e, String id, int depth) {
        if (e == null || depth > 4) return null;
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new String[]{"member_id", "memberid", "loginid"}) {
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

    /** TRUE / FALSE when member.json has members, null when it has none (then any login id is taken). */
    private static Boolean known(ReplacementServer s, String id) {
        Store m = s.data("member");
        synchronized (m) {
            if (m.root().size() == 0) return null;
        }
        return member(s, id) != null;
    }

    /** Group "14" = non-member (also when the group sits on an enclosing user object). */
    private static boolean isNonMember(ReplacementServer s, String id) {
        Store m = s.data("member");
        synchronized (m) {
            JsonElement accounts = m.root().get("accounts");
            return groupOf(accounts != null ? accounts : m.root(), id, null, 0);
        }
    }

    private static boolean groupOf(JsonElement e, String id, String group, int depth) {
        if (e == null || depth > 4) return false;
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new String[]{"usergroupid", "userGroupID", "user_group_id"}) if (o.has(k) && o.get(k).isJsonPrimitive()) group = o.get(k).getAsString();
            for (String k : new String[]{"member_id", "memberid", "loginid"}) {
                if (o.has(k) && o.get(k).isJsonPrimitive() && id.equalsIgnoreCase(o.get(k).getAsString())) return "14".equals(group);
            }
            for (String k : o.keySet()) if (groupOf(o.get(k), id, group, depth + 1)) return true;
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (groupOf(x, id, group, depth + 1)) return true;
        }
        return false;
    }

    /** Address choice 0/1 send no region: the member's shipping_address_1/2 region is used. */
    private static String profileRegion(ReplacementServer s, String id, int choice) {
        JsonObject m = member(s, id);
        String v = str(m, choice == 1 ? "shipping_address_2_region" : "shipping_address_1_region");
        return v == null ? "" : v;
    }

    // ---- numbers and the payment page ----

    private static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static double round2(double v) { return Math.round(v * 100) / 100.0; }

    /** 180.0 -> "180", 23.5 -> "23.5". */
    private static String fmt(double v) {
        double r = round2(v);
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    private static String money(String c, double v) {
        return c.toUpperCase(Locale.ROOT) + " " + String.format(Locale.ROOT, "%.2f", v);
    }

    /** The page the app shows after checkout (loaded as markup, so no relative links). */
    private static String checkoutPage(String orderNo, String c, double subtotal, double fee, double charge, double total, List<Item> items, String lang) {
        StringBuilder rows = new StringBuilder();
        for (Item it : items) {
            rows.append("<tr><td>").append(escapeHtml(str(out(it.product, lang, null), "name"))).append("</td><td>x").append(it.quantity)
                    .append("</td><td>").append(money(c, it.price * it.quantity)).append("</td></tr>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>Order "
                + escapeHtml(orderNo) + "</title></head><body><h1>Order " + escapeHtml(orderNo) + "</h1>"
                + "<table>" + rows + "<tr><td>Subtotal</td><td></td><td>" + money(c, subtotal) + "</td></tr>"
                + "<tr><td>Delivery fee</td><td></td><td>" + money(c, fee) + "</td></tr>"
                + "<tr><td>Service charge</td><td></td><td>" + money(c, charge) + "</td></tr>"
                + "<tr><td><b>Total</b></td><td></td><td id=\"total\"><b>" + money(c, total) + "</b></td></tr></table>"
                + "<p id=\"status\">Payment status: <b>" + UNPAID + "</b></p>"
                + "<p>No payment has been taken. The order is kept as unpaid in your order history.</p></body></html>";
    }
}
