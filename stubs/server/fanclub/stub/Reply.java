/*
 * Holds a fixed status, content type and body built by static factories, plus a list of extra
 * headers that cookie and header append to, returning the same Reply for chaining.
 */
package fanclub.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** An HTTP answer of the replacement server. */
public final class Reply {
    final int code;
    final String contentType;
    final byte[] body;
    final List<String[]> headers = new ArrayList<>();

    private Reply(int code, String contentType, byte[] body) {
        this.code = code;
        this.contentType = contentType;
        this.body = body;
    }

    private static Reply of(int code, String type, String text) {
        return new Reply(code, type, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply json(String text) { return of(200, "application/json; charset=utf-8", text); }

    public static Reply json(JsonElement e) { return json(String.valueOf(e)); }

    /** ASP.NET web-service style: {"d":"<JSON text>"}. */
    public static Reply asmx(JsonElement e) { return asmx(String.valueOf(e)); }

    /** ASP.NET web-service style with the inner text given as is. */
    public static Reply asmx(String innerText) {
        JsonObject o = new JsonObject();
        o.addProperty("d", innerText);
        return json(o);
    }

    public static Reply text(String text) { return of(200, "text/plain; charset=utf-8", text); }

    public static Reply html(String html) { return of(200, "text/html; charset=utf-8", html); }

    public static Reply bytes(byte[] data, String contentType) { return new Reply(200, contentType, data); }

    public static Reply status(int code, String text) { return of(code, "text/plain; charset=utf-8", text); }

    /** Adds a Set-Cookie header (Path=/); a null value deletes the cookie. */
    public Reply cookie(String name, String value) {
        return header("Set-Cookie", value == null ? name + "=; Path=/; Max-Age=0" : name + "=" + value + "; Path=/");
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    public int code() { return code; }

    public String bodyText() { return new String(body, StandardCharsets.UTF_8); }
}
