package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Shared helpers of the area modules. Data convention: keys starting with "_" are server-only and never sent;
 * "_i18n": {"en": {...}, "sc": {...}, "jp": {...}} overrides fields for that language; string values starting
 * with "/" are site paths and are sent as absolute URLs (base + path).
 */
public final class Util {
    private Util() { }

    /** {"k1": v1, "k2": v2, ...}; values: JsonElement, String, Number, Boolean or null. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    public static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    /** PHP API envelope {"status":"success","data":data}. */
    public static Reply success(JsonElement data) {
        JsonObject o = obj("status", "success");
        if (data != null) o.add("data", data);
        return Reply.json(o);
    }

    /** PHP API envelope {"status":"fail","msg":msg}. */
    public static Reply failure(String msg) {
        return Reply.json(obj("status", "fail", "msg", msg));
    }

    /** String value of a field (numbers as text), or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String key, int def) {
        try {
            return (int) Double.parseDouble(str(o, key));
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isEmpty(String s) { return s == null || s.trim().isEmpty(); }

    /** Rows (objects) of a table that match. */
    public static List<JsonObject> rows(JsonArray table, Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table) if (e.isJsonObject() && (keep == null || keep.test(e.getAsJsonObject()))) out.add(e.getAsJsonObject());
        return out;
    }

    /** First row whose {@code key} equals {@code value} (as text, ignoring case), or null. */
    public static JsonObject find(JsonArray table, String key, String value) {
        for (JsonObject o : rows(table, null)) if (value != null && value.equalsIgnoreCase(str(o, key))) return o;
        return null;
    }

    /** Removes the rows whose {@code key} equals {@code value}; returns how many. */
    public static int remove(JsonArray table, String key, String value) {
        int n = 0;
        for (int i = table.size() - 1; i >= 0; i--) {
            JsonElement e = table.get(i);
            if (e.isJsonObject() && value != null && value.equalsIgnoreCase(str(e.getAsJsonObject(), key))) {
                table.remove(i);
                n++;
            }
        }
        return n;
    }

    /** Sorts by a text field, newest/largest first when {@code desc}. */
    public static List<JsonObject> sort(List<JsonObject> rows, String key, boolean desc) {
        Comparator<JsonObject> c = Comparator.comparing(o -> String.valueOf(str(o, key)));
        rows.sort(desc ? c.reversed() : c);
        return rows;
    }

    /** rows[offset .. offset+num) (num <= 0: to the end). */
    public static <T> List<T> page(List<T> rows, int offset, int num) {
        int from = Math.max(0, Math.min(offset, rows.size()));
        int to = num <= 0 ? rows.size() : Math.min(rows.size(), from + num);
        return new ArrayList<>(rows.subList(from, to));
    }

    /** App language codes to tc / sc / en / jp (tc when unknown). */
    public static String lang(String l) {
        if (l == null) return "tc";
        switch (l.toLowerCase()) {
            case "sc": case "zh-hans": case "cn": case "zh_cn": return "sc";
            case "en": return "en";
            case "jp": case "ja": return "jp";
            default: return "tc";
        }
    }

    /**
     * The row as sent: a deep copy in {@code lang} ("_i18n" applied), "_" keys dropped and "/..." strings made
     * absolute with {@code base}.
     */
    public static JsonObject out(JsonObject row, String lang, String base) {
        JsonObject o = row.deepCopy();
        JsonElement i18n = row.get("_i18n");
        if (lang != null && i18n != null && i18n.isJsonObject() && i18n.getAsJsonObject().has(lang(lang))) {
            for (Map.Entry<String, JsonElement> e : i18n.getAsJsonObject().getAsJsonObject(lang(lang)).entrySet()) o.add(e.getKey(), e.getValue().deepCopy());
        }
        return (JsonObject) clean(o, base);
    }

    /** Copies of rows through {@link #out}. */
    public static JsonArray out(List<JsonObject> rows, String lang, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(out(o, lang, base));
        return a;
    }

    /** Drops "_" keys and makes "/..." strings absolute, recursively. */
    public static JsonElement clean(JsonElement e, String base) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getKey().startsWith("_")) o.add(f.getKey(), clean(f.getValue(), base));
            }
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(clean(x, base));
            return a;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && base != null) {
            String s = e.getAsString();
            if (s.startsWith("/") && !s.startsWith("//")) return new JsonPrimitive(base + s);
        }
        return e;
    }

    /** A site path made absolute (left as is when already a full URL or empty). */
    public static String abs(String base, String s) {
        return s != null && s.startsWith("/") && !s.startsWith("//") ? base + s : s;
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String escapeHtml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
