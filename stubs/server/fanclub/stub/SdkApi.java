package fanclub.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static fanclub.stub.Util.*;

/**
 * The tracking SDK's calls (com.garverel.sdk), data in sdk.json:
 * <ul>
 * <li>POST /handshake?clientId=&channel=&packageName=: registers the client in "clients" (a new id "gc-N" when it has
 * none) and answers {"clientId","statsEnabled","minReportInterval","trackEnabled","globalProps":{}} from "settings".</li>
 * <li>GET /install-data?clientId=&channel=: the client's install attribution. The first time, the oldest unclaimed
 * "clicks" row for the client's package (and channel, when it sent one) is claimed and stored in "installs";
 * answers {"channel","referrer"}, or 404 when there is none (unknown client, no click).</li>
 * <li>GET /wakeup?uri=&clientId=: the "links" row whose link is the uri without its query and fragment (ignoring
 * case); the open is stored in "wakeups"; answers {"channel","referrer"}, or 404 for an unknown link.</li>
 * <li>POST /event-report with lines "seq;timestampMs;code;value;k=v&k2=v2" (code, keys and values URL-encoded). Each
 * line is stored in "events" (with the Client-Id header) so a run can read them back; GET /event-report lists them
 * (optional ?code=).</li>
 * </ul>
 */
public final class SdkApi {
    private SdkApi() { }

    public static void register(ReplacementServer s) {
        Store d = s.data("sdk");
        s.route("POST", "/handshake", r -> {
            String pkg = r.param("packageName");
            if (isEmpty(pkg)) return Reply.status(400, "packageName missing");
            JsonObject client;
            synchronized (d) {
                String id = r.param("clientId");
                client = isEmpty(id) ? null : find(d.table("clients"), "clientId", id);
                if (client == null) {
                    client = obj("clientId", isEmpty(id) ? "gc-" + d.nextId("clients") : id, "created", now());
                    d.table("clients").add(client);
                }
                client.addProperty("packageName", pkg);
                if (!isEmpty(r.param("channel"))) client.addProperty("channel", r.param("channel"));
                client.addProperty("lastHandshake", now());
                d.save();
            }
            JsonObject set = d.root().has("settings") ? d.root().getAsJsonObject("settings") : new JsonObject();
            return Reply.json(obj("clientId", str(client, "clientId"),
                    "statsEnabled", !set.has("statsEnabled") || set.get("statsEnabled").getAsBoolean(),
                    "minReportInterval", set.has("minReportInterval") ? set.get("minReportInterval").getAsLong() : 0L,
                    "trackEnabled", !set.has("trackEnabled") || set.get("trackEnabled").getAsBoolean(),
                    "globalProps", set.has("globalProps") ? set.get("globalProps").deepCopy() : new JsonObject()));
        });
        s.route("GET", "/install-data", r -> {
            String id = r.param("clientId");
            synchronized (d) {
                JsonObject client = find(d.table("clients"), "clientId", id);
                if (client == null) return Reply.status(404, "unknown client " + id);
                JsonObject install = find(d.table("installs"), "clientId", id);
                if (install == null) {
                    String channel = r.param("channel");
                    JsonObject click = null;
                    for (JsonObject c : rows(d.table("clicks"), c -> c.get("_claimedBy") == null
                            && str(client, "packageName").equalsIgnoreCase(String.valueOf(str(c, "packageName")))
                            && (isEmpty(channel) || channel.equals(str(c, "channel"))))) {
                        click = c;
                        break;
                    }
                    if (click == null) return Reply.status(404, "no install data for " + id);
                    click.addProperty("_claimedBy", id);
                    install = obj("clientId", id, "clickId", click.get("id"), "channel", str(click, "channel"),
                            "referrer", str(click, "referrer"), "at", now());
                    d.table("installs").add(install);
                    d.save();
                }
                return Reply.json(obj("channel", str(install, "channel"), "referrer", str(install, "referrer")));
            }
        });
        s.route("GET", "/wakeup", r -> {
            String uri = r.param("uri");
            if (isEmpty(uri)) return Reply.status(400, "uri missing");
            String link = uri.replaceAll("[?#].*$", "");
            synchronized (d) {
                JsonObject row = find(d.table("links"), "link", link);
                if (row == null) return Reply.status(404, "unknown link " + link);
                d.table("wakeups").add(obj("clientId", r.param("clientId"), "uri", uri, "linkId", row.get("id"), "at", now()));
                d.save();
                return Reply.json(obj("channel", str(row, "channel"), "referrer", str(row, "referrer")));
            }
        });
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
