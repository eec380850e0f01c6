package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static fanclub.stub.Util.*;

/**
 * The tracking SDK's upload: POST /event-report with lines "seq;timestampMs;code;value;k=v&k2=v2" (code, keys and values
 * URL-encoded). Each line is stored in sdk.json "events" (with the Client-Id header) so a run can read them back;
 * GET /event-report lists them (optional ?code=).
 */
public final class SdkApi {
    private SdkApi() { }

    public static void register(ReplacementServer s) {
        Store d = s.data("sdk");
        s.route("POST", "/event-report", r -> {
            JsonArray parsed = new JsonArray();
            for (String line : r.body().split("\n")) {
                if (line.trim().isEmpty()) continue;
                String[] f = line.split(";", 5);
                if (f.length < 4) return Reply.status(400, "bad line: " + line);
                JsonObject props = new JsonObject();
                if (f.length == 5) for (String kv : f[4].split("&")) {
                    if (kv.isEmpty()) continue;
                    int eq = kv.indexOf('=');
                    props.addProperty(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
                }
                try {
                    parsed.add(obj("seq", Long.parseLong(f[0].trim()), "ts", Long.parseLong(f[1].trim()), "code", dec(f[2]),
                            "value", Long.parseLong(f[3].trim()), "props", props, "client", r.header("Client-Id"), "line", line));
                } catch (NumberFormatException e) {
                    return Reply.status(400, "bad number in line: " + line);
                }
            }
            synchronized (d) {
                d.table("events").addAll(parsed);
                d.save();
            }
            return Reply.json(obj("status", "success", "received", parsed.size()));
        });
        s.route("GET", "/event-report", r -> {
            String code = r.param("code");
            return Reply.json(out(rows(d.table("events"), o -> code == null || code.equals(str(o, "code"))), null, null));
        });
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
