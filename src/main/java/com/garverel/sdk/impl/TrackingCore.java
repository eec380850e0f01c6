package com.garverel.sdk.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garverel.sdk.api.Event;
import com.garverel.sdk.api.SdkLogger;
import com.garverel.sdk.api.TrackData;
import com.garverel.sdk.api.TrackDataCallback;
import com.garverel.sdk.api.UploadListener;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK core behind Garverel: persisted config, event store, foreground tracking, install and
 * wake-up data. All work runs in order on one executor thread, so the event store and the config
 * are only touched from there.
 *
 * Server endpoints, relative to the base URL:
 *   POST /handshake?clientId=&channel=&packageName=  -> {"clientId","statsEnabled","minReportInterval",
 *                                                      "globalProps":{},"sslLeafPubKeyCrc","trackEnabled"}
 *   GET  /install-data?clientId=&channel=            -> {"channel","referrer"}
 *   GET  /wakeup?uri=                                -> {"channel","referrer"}
 *   POST /event-report                               (EventStore; text lines, see StoredEvent)
 * The base URL is the system property "garverel.server", else "fanclub.server". Without one,
 * nothing is sent and events stay in the event file.
 */
public final class TrackingCore {
	public final Application app;
	public final SdkLogger logger;
	public volatile UploadListener uploadListener;
	public volatile EventStore eventStore;
	public final InstallTracker installTracker;
	public final ExecutorService executor;
	public final File confFile;
	public final File eventFile;
	public final LocalConfig config;
	public final ApiClient apiClient;
	public final ForegroundTracker tracker;

	/** The channel written into the APK, or null. Set by init. */
	public volatile String channel;
	public volatile boolean trackEnabled = true;

	private final Boolean forceStatsEnabled;
	private final Boolean forceTrackEnabled;
	private boolean initCalled;
	private boolean initDone;
	private boolean handshakeDone;

	public TrackingCore(Application app, Activity activity, Map<String, Object> options) {
		this.app = app;
		this.logger = options.get("LOGGER") instanceof SdkLogger ? (SdkLogger) options.get("LOGGER") : null;
		boolean networkLog = Boolean.TRUE.equals(options.get("NETWORK_LOG_ENABLED"));
		this.forceStatsEnabled = options.get("FORCE_STATS_ENABLED") instanceof Boolean ? (Boolean) options.get("FORCE_STATS_ENABLED") : null;
		this.forceTrackEnabled = options.get("FORCE_TRACK_ENABLED") instanceof Boolean ? (Boolean) options.get("FORCE_TRACK_ENABLED") : null;
		if (forceTrackEnabled != null) {
			trackEnabled = forceTrackEnabled;
		}

		File dir = app.getFilesDir();
		confFile = new File(dir, "garverel_conf.json");
		eventFile = new File(dir, "garverel_events.txt");
		config = LocalConfig.load(confFile);
		if (forceStatsEnabled != null) {
			config.statsEnabled = forceStatsEnabled;
		}

		String base = System.getProperty("garverel.server");
		if (base == null || base.isEmpty()) {
			base = System.getProperty("fanclub.server");
		}
		apiClient = new ApiClient(base, config, logger, networkLog);

		executor = Executors.newSingleThreadExecutor(new LoggingThreadFactory());
		installTracker = new InstallTracker(this);
		// The tracker may call onStart at once for a visible activity; that work is queued.
		tracker = new ForegroundTracker(app, activity, this);
		EventStore store = new EventStore(eventFile, tracker);
		store.config = config;
		eventStore = store;
		log(Log.INFO, "core created server=" + base + " conf=" + confFile.getName());
	}

	/**
	 * Runs once: reads the APK channel, makes the handshake, starts the event store (which writes
	 * the events queued so far), lets it upload, and fetches the install data.
	 */
	public synchronized void init() {
		if (initCalled) {
			return;
		}
		initCalled = true;
		executor.execute(new Runnable() {
			public void run() {
				String apk = app.getApplicationInfo().sourceDir;
				byte[] bytes = apk == null ? null : ApkZipReader.readSigningBlock(new File(apk));
				if (bytes != null) {
					channel = new String(bytes, StandardCharsets.UTF_8).trim();
				}
				handshake();
				EventStore store = eventStore;
				store.start(apiClient);
				store.state = 2;
				store.flushIfDue();
				initDone = true;
				installTracker.start();
			}
		});
	}

	/** Fetches clientId and settings. On failure the saved config stays in use. */
	private void handshake() {
		Map<String, String> query = new LinkedHashMap<>();
		query.put("clientId", config.clientId);
		query.put("channel", channel);
		query.put("packageName", app.getPackageName());
		String text = apiClient.request("POST", "/handshake", query, null);
		if (text == null) {
			log(Log.WARN, "handshake failed: " + apiClient.lastError);
			return;
		}
		try {
			JSONObject o = new JSONObject(text);
			String clientId = o.optString("clientId", "");
			if (!clientId.isEmpty() && !clientId.equals(config.clientId)) {
				config.clientId = clientId;
				config.dirty = true;
			}
			if (o.has("statsEnabled") && o.getBoolean("statsEnabled") != config.statsEnabled) {
				config.statsEnabled = o.getBoolean("statsEnabled");
				config.dirty = true;
			}
			if (o.has("minReportInterval") && o.getLong("minReportInterval") != config.minReportInterval) {
				config.minReportInterval = o.getLong("minReportInterval");
				config.dirty = true;
			}
			JSONObject props = o.optJSONObject("globalProps");
			if (props != null) {
				Map<String, String> map = new LinkedHashMap<>();
				Iterator<String> keys = props.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					map.put(k, props.isNull(k) ? null : props.optString(k));
				}
				if (!map.equals(config.globalProps)) {
					config.globalProps = map;
					config.dirty = true;
				}
			}
			if (o.has("sslLeafPubKeyCrc") && !o.isNull("sslLeafPubKeyCrc")) {
				Long pulled = o.getLong("sslLeafPubKeyCrc");
				if (!pulled.equals(config.pulledSslLeafPubKeyCrc) || !pulled.equals(config.sslLeafPubKeyCrc)) {
					config.pulledSslLeafPubKeyCrc = pulled;
					config.sslLeafPubKeyCrc = pulled;
					config.dirty = true;
				}
			}
			Long seen = apiClient.lastLeafPubKeyCrc;
			if (seen != null && !seen.equals(config.lastHandshakeSslLeafPubKeyCrc)) {
				config.lastHandshakeSslLeafPubKeyCrc = seen;
				config.dirty = true;
			}
			if (o.has("trackEnabled") && forceTrackEnabled == null) {
				trackEnabled = o.getBoolean("trackEnabled");
			}
			if (forceStatsEnabled != null) {
				config.statsEnabled = forceStatsEnabled;
			}
			config.saveIfChanged();
			handshakeDone = true;
			log(Log.INFO, "handshake ok clientId=" + config.clientId + " statsEnabled=" + config.statsEnabled);
		} catch (Exception e) {
			log(Log.WARN, "handshake answer unreadable: " + e);
		}
	}

	/**
	 * Answers on the executor: TrackData from the server for a link whose host ends with
	 * "garverel.net", else TrackData.EMPTY.
	 */
	public void handleIntent(Intent intent, TrackDataCallback callback) {
		executor.execute(new Runnable() {
			public void run() {
				Uri uri = intent == null ? null : intent.getData();
				String host = uri == null ? null : uri.getHost();
				TrackData data = TrackData.EMPTY;
				if (trackEnabled && host != null && host.toLowerCase().endsWith("garverel.net")) {
					Map<String, String> query = new LinkedHashMap<>();
					query.put("uri", uri.toString());
					query.put("clientId", config.clientId);
					String text = apiClient.request("GET", "/wakeup", query, null);
					if (text != null) {
						data = parseTrackData(text, null);
					}
				}
				InstallTracker.deliver(callback, data);
			}
		});
	}

	/** Answers on the executor with the install data, or TrackData.EMPTY. */
	public void getTrackData(TrackDataCallback callback) {
		executor.execute(new Runnable() {
			public void run() {
				installTracker.get(callback);
			}
		});
	}

	public void reportEvent(Event event) {
		if (event == null) {
			return;
		}
		executor.execute(new Runnable() {
			public void run() {
				recordEvent(event);
			}
		});
	}

	/**
	 * On the executor. Before the store starts the event is queued with its time; after that it
	 * is numbered, appended to the file and an upload is tried. A stopped store keeps nothing.
	 */
	public void recordEvent(Event event) {
		EventStore store = eventStore;
		if (store == null || store.state == 3) {
			return;
		}
		if (store.state == 0) {
			if (store.pending == null) {
				store.pending = new ArrayList();
			}
			store.pending.add(new StoredEvent(System.currentTimeMillis(), event));
			return;
		}
		List<StoredEvent> list = new ArrayList<>();
		list.add(store.toStoredEvent(event));
		store.appendToFile(list);
		store.flushIfDue();
	}

	/**
	 * The app came to the foreground: after init, retry a failed handshake and install fetch, and
	 * upload what is due.
	 */
	public void onStart() {
		executor.execute(new Runnable() {
			public void run() {
				if (!initDone) {
					return;
				}
				if (!handshakeDone) {
					handshake();
				}
				installTracker.poll();
				EventStore store = eventStore;
				if (store != null) {
					store.flushIfDue();
				}
			}
		});
	}

	static TrackData parseTrackData(String text, String fallbackChannel) {
		try {
			JSONObject o = new JSONObject(text);
			String ch = o.isNull("channel") ? null : o.optString("channel", null);
			String ref = o.isNull("referrer") ? null : o.optString("referrer", null);
			return new TrackData(ch != null ? ch : fallbackChannel, ref);
		} catch (Exception e) {
			Log.w("Garverel", "track data unreadable: " + e);
			return TrackData.EMPTY;
		}
	}

	void log(int level, String msg) {
		if (logger != null) {
			if (level == Log.WARN) {
				logger.w("Garverel", msg);
			} else {
				logger.i("Garverel", msg);
			}
		} else {
			Log.println(level, "Garverel", msg);
		}
	}
}
