package com.garverel.sdk.impl;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SDK state kept between runs: event sequence, report timing, the server's settings and the
 * client id. It is a JSON object in the core's conf file. Whoever changes a field sets dirty, and
 * saveIfChanged writes the file only then.
 */
public final class LocalConfig {
	public final File file;

	public long eventSeq;
	public boolean dirty;
	public Map<String, String> globalProps = new LinkedHashMap<>();
	/** Event codes already reported once; a code not in here gets "*f"="1". */
	public Set<String> seenEventCodes = new LinkedHashSet<>();

	public Long lastReportTime;
	public long minReportInterval;
	public boolean statsEnabled = true;

	public Long sslLeafPubKeyCrc;
	public Long lastHandshakeSslLeafPubKeyCrc;
	public Long pulledSslLeafPubKeyCrc;
	public String clientId;

	public LocalConfig(File file) {
		this.file = file;
	}

	/**
	 * A missing or unreadable file gives the defaults: sequence 0, stats enabled, no interval.
	 */
	public static LocalConfig load(File file) {
		LocalConfig config = new LocalConfig(file);
		if (file == null || !file.exists()) {
			return config;
		}
		try (InputStream in = new FileInputStream(file)) {
			byte[] bytes = new byte[(int) file.length()];
			int off = 0;
			while (off < bytes.length) {
				int r = in.read(bytes, off, bytes.length - off);
				if (r == -1) {
					break;
				}
				off += r;
			}
			JSONObject o = new JSONObject(new String(bytes, 0, off, StandardCharsets.UTF_8));
			config.eventSeq = o.optLong("eventSeq", 0L);
			config.lastReportTime = optLongOrNull(o, "lastReportTime");
			config.minReportInterval = o.optLong("minReportInterval", 0L);
			config.statsEnabled = o.optBoolean("statsEnabled", true);
			config.sslLeafPubKeyCrc = optLongOrNull(o, "sslLeafPubKeyCrc");
			config.lastHandshakeSslLeafPubKeyCrc = optLongOrNull(o, "lastHandshakeSslLeafPubKeyCrc");
			config.pulledSslLeafPubKeyCrc = optLongOrNull(o, "pulledSslLeafPubKeyCrc");
			config.clientId = o.isNull("clientId") ? null : o.optString("clientId", null);
			JSONObject props = o.optJSONObject("globalProps");
			if (props != null) {
				Iterator<String> keys = props.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					config.globalProps.put(k, props.isNull(k) ? null : props.optString(k));
				}
			}
			JSONArray seen = o.optJSONArray("pendingEvents");
			if (seen != null) {
				for (int i = 0; i < seen.length(); i++) {
					config.seenEventCodes.add(seen.optString(i));
				}
			}
		} catch (Exception e) {
			Log.w("Garverel", "conf file unreadable, using defaults: " + e);
		}
		return config;
	}

	private static Long optLongOrNull(JSONObject o, String key) {
		return o.has(key) && !o.isNull(key) ? Long.valueOf(o.optLong(key)) : null;
	}

	/**
	 * Writes the file only when dirty, through a ".tmp" file renamed over the old one, then clears
	 * dirty. A failed write leaves dirty set, so the next call tries again.
	 */
	public synchronized void saveIfChanged() {
		if (!dirty || file == null) {
			return;
		}
		try {
			JSONObject o = new JSONObject();
			o.put("eventSeq", eventSeq);
			o.put("lastReportTime", lastReportTime == null ? JSONObject.NULL : lastReportTime);
			o.put("minReportInterval", minReportInterval);
			o.put("statsEnabled", statsEnabled);
			o.put("sslLeafPubKeyCrc", sslLeafPubKeyCrc == null ? JSONObject.NULL : sslLeafPubKeyCrc);
			o.put("lastHandshakeSslLeafPubKeyCrc", lastHandshakeSslLeafPubKeyCrc == null ? JSONObject.NULL : lastHandshakeSslLeafPubKeyCrc);
			o.put("pulledSslLeafPubKeyCrc", pulledSslLeafPubKeyCrc == null ? JSONObject.NULL : pulledSslLeafPubKeyCrc);
			o.put("clientId", clientId == null ? JSONObject.NULL : clientId);
			JSONObject props = new JSONObject();
			for (Map.Entry<String, String> e : globalProps.entrySet()) {
				props.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
			}
			o.put("globalProps", props);
			o.put("pendingEvents", new JSONArray(seenEventCodes));

			File parent = file.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			File tmp = new File(parent, file.getName() + ".tmp");
			try (OutputStream out = new FileOutputStream(tmp)) {
				out.write(o.toString().getBytes(StandardCharsets.UTF_8));
			}
			if (!tmp.renameTo(file)) {
				file.delete();
				if (!tmp.renameTo(file)) {
					throw new java.io.IOException("rename failed");
				}
			}
			dirty = false;
		} catch (Exception e) {
			Log.e("Garverel", "save conf failed", e);
		}
	}
}
