/*
 * Parses an exchange, or parts given by hand, into an upper-cased method, a percent-decoded path
 * with repeated slashes collapsed, and query parameters. The body is read by content type:
 * multipart parts split into text fields and files, and JSON (or an untyped body starting with
 * "{") into an object. A JSON body that does not parse as an object but holds "=" is read as a
 * form instead, and url-encoded or untyped bodies become form fields. Header names are stored
 * lower-case and cookies are split from the Cookie header. Within each map the first value of a
 * name is kept, and param looks in query, then form, then top-level JSON fields.
 */
package fanclub.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** A request to the replacement server: query, url-encoded / JSON / multipart body, headers, cookies. */
public final class Request {
    private final String method, path, query, contentType;
    private final byte[] raw;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> queryParams = new LinkedHashMap<>();
    private final Map<String, String> formParams = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();
    private final Map<String, String> cookies = new LinkedHashMap<>();
    private JsonObject json;

    Request(HttpExchange ex) throws IOException {
        this(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()), flat(ex));
    }

    /** Builds a request by hand (also used by the exchange constructor). Header names are matched case-insensitively. */
    public Request(String method, String rawPath, String rawQuery, byte[] body, Map<String, String> hdrs) {
        this.method = method.toUpperCase();
        String p = rawPath == null || rawPath.isEmpty() ? "/" : decode(rawPath, false);
        this.path = p.replaceAll("/{2,}", "/");
        this.query = rawQuery;
        this.raw = body == null ? new byte[0] : body;
        if (hdrs != null) hdrs.forEach((k, v) -> headers.put(k.toLowerCase(), v));
        String ct = header("Content-Type");
        this.contentType = ct == null ? "" : ct;
        parseForm(rawQuery, queryParams);
        String lct = contentType.toLowerCase();
        if (lct.startsWith("multipart/")) parseMultipart();
        else if (lct.contains("json") || (!lct.contains("urlencoded") && body().trim().startsWith("{"))) {
            try {
                JsonElement e = JsonParser.parseString(body());
                if (e.isJsonObject()) json = e.getAsJsonObject();
            } catch (Exception ignored) { }
            if (json == null && body().contains("=")) parseForm(body(), formParams); // a form body sent as JSON
        } else if (raw.length > 0 && (lct.contains("urlencoded") || lct.isEmpty())) {
            parseForm(body(), formParams);
        }
        String c = header("Cookie");
        if (c != null) for (String part : c.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
        }
    }

    public String method() { return method; }

    /** The decoded path ("//" collapsed), without the query. */
    public String path() { return path; }

    /** The raw query string or null. */
    public String query() { return query; }

    /** Query parameter, then form field (url-encoded or multipart text part), then top-level field of a JSON body; null if absent. */
    public String param(String name) {
        String v = queryParams.get(name);
        if (v == null) v = formParams.get(name);
        if (v == null && json != null && json.has(name)) {
            JsonElement e = json.get(name);
            v = e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return v;
    }

    /** {@link #param} or {@code def} when absent or empty. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** {@link #param} as int, or {@code def} when absent or not a number. */
    public int intParam(String name, int def) {
        try {
            return (int) Double.parseDouble(param(name).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** All query and form parameters (query wins). */
    public Map<String, String> params() {
        Map<String, String> m = new LinkedHashMap<>(formParams);
        m.putAll(queryParams);
        return m;
    }

    public String body() { return new String(raw, StandardCharsets.UTF_8); }

    public byte[] bodyBytes() { return raw; }

    public String header(String name) { return headers.get(name.toLowerCase()); }

    /** The JSON object of a JSON body, or null. */
    public JsonObject json() { return json; }

    public String cookie(String name) { return cookies.get(name); }

    /** Content of a multipart file part, or null. */
    public byte[] file(String name) { return files.get(name); }

    /** File name of a multipart file part, or null. */
    public String fileName(String name) { return fileNames.get(name); }

    /** Names of the multipart file parts. */
    public java.util.Set<String> fileParts() { return files.keySet(); }

    /** The log line: "METHOD /path?query body". */
    String logLine() {
        String b;
        if (contentType.toLowerCase().startsWith("multipart/")) {
            StringBuilder sb = new StringBuilder();
            formParams.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(v));
            files.forEach((k, v) -> sb.append(sb.length() > 0 ? "&" : "").append(k).append("=<file ").append(fileNames.get(k)).append(' ').append(v.length).append(" bytes>"));
            b = sb.toString();
        } else b = body();
        return method + " " + path + (query == null ? "" : "?" + query) + (b.isEmpty() ? "" : " " + b);
    }

    private void parseMultipart() {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            int next = indexOf(raw, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) break;
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(raw, headEnd + 4, next);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    files.put(name, content);
                    fileNames.put(name, filename);
                } else formParams.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq), true), v = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            into.putIfAbsent(k, v);
        }
    }

    private static String decode(String s, boolean plus) {
        try {
            return URLDecoder.decode(plus ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> flat(HttpExchange ex) {
        Map<String, String> m = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> m.put(k, String.join(k.equalsIgnoreCase("Cookie") ? "; " : ", ", v)));
        return m;
    }
}
