package com.garverel.sdk.impl;

import android.util.Log;

import com.garverel.sdk.api.TrackData;
import com.garverel.sdk.api.TrackDataCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the install attribution (channel and referrer) from the server once the core's
 * handshake is done, and asks again on later requests and foreground starts while no answer has
 * come. Everything but stop() runs on the core's executor. Callbacks run on that executor too.
 */
public final class InstallTracker {
	private final TrackingCore core;
	private volatile boolean stopped;
	private boolean ready;
	private TrackData result;
	private final List<TrackDataCallback> waiting = new ArrayList<>();

	public InstallTracker(TrackingCore core) {
		this.core = core;
	}

	/** The handshake has run: fetch now and answer whoever asked before. */
	public void start() {
		ready = true;
		poll();
	}

	/** Asks the server while there is no answer yet. A failure answers the waiting callbacks with EMPTY. */
	public void poll() {
		if (stopped || !ready || result != null) {
			return;
		}
		if (core.trackEnabled) {
			Map<String, String> query = new LinkedHashMap<>();
			query.put("clientId", core.config.clientId);
			query.put("channel", core.channel);
			String text = core.apiClient.request("GET", "/install-data", query, null);
			if (text != null) {
				result = TrackingCore.parseTrackData(text, core.channel);
			}
		}
		answerWaiting(result != null ? result : TrackData.EMPTY);
	}

	public void get(TrackDataCallback callback) {
		if (stopped || !core.trackEnabled) {
			deliver(callback, TrackData.EMPTY);
			return;
		}
		if (result != null) {
			deliver(callback, result);
			return;
		}
		synchronized (waiting) {
			waiting.add(callback);
		}
		// Before the handshake the callback waits for start().
		if (ready) {
			poll();
		}
	}

	/** No more requests; callbacks still waiting get EMPTY. */
	public void stop() {
		stopped = true;
		answerWaiting(TrackData.EMPTY);
	}

	private void answerWaiting(TrackData data) {
		List<TrackDataCallback> list;
		synchronized (waiting) {
			list = new ArrayList<>(waiting);
			waiting.clear();
		}
		for (TrackDataCallback cb : list) {
			deliver(cb, data);
		}
	}

	static void deliver(TrackDataCallback callback, TrackData data) {
		try {
			callback.onResult(data);
		} catch (Exception e) {
			Log.e("Garverel", "track data callback failed", e);
		}
	}
}
