package com.garverel.sdk.impl;

import android.util.Log;

import com.garverel.sdk.api.SdkLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.zip.CRC32;

import javax.net.ssl.HttpsURLConnection;

/**
 * The SDK's HTTP client. Paths are relative to the server base URL, which comes from the core's
 * options or settings. Over HTTPS the CRC32 of the leaf certificate's public key must equal the
 * pinned value (the config's, else the built-in default); plain HTTP, as used against a local
 * server, has no certificate to pin.
 */
public final class ApiClient {
	public static final long DEFAULT_PUB_KEY_CRC = 4054832438L;

	public final String baseUrl;
	public final LocalConfig config;
	private final SdkLogger logger;
	private final boolean networkLog;

	/** HTTP status of the last request, or -1 when no answer came. */
	public int responseCode = -1;
	/** Why the last request failed, or null after a success. */
	public String lastError;
	/** Public-key CRC of the leaf certificate of the last HTTPS connection, null over HTTP. */
	public Long lastLeafPubKeyCrc;

	public ApiClient(String baseUrl, LocalConfig config, SdkLogger logger, boolean networkLog) {
		this.baseUrl = baseUrl;
		this.config = config;
		this.logger = logger;
		this.networkLog = networkLog;
	}

	/**
	 * Sends one request. query goes into the URL; body, when not null, is sent as UTF-8 text with
	 * its length. The client id, once known, goes in the "Client-Id" header. Returns the answer's
	 * text ("" when empty) for a 2xx status, and null on any failure, with lastError set.
	 */
	public String request(String method, String path, Map<String, String> query, BodySource body) {
		responseCode = -1;
		lastError = null;
		if (baseUrl == null || baseUrl.isEmpty()) {
			lastError = "no server url";
			return null;
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder(baseUrl);
			if (url.charAt(url.length() - 1) == '/' && path.startsWith("/")) {
				url.setLength(url.length() - 1);
			}
			url.append(path);
			if (query != null && !query.isEmpty()) {
				char sep = '?';
				for (Map.Entry<String, String> e : query.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					url.append(sep).append(URLEncoder.encode(e.getKey(), "utf-8"))
							.append('=').append(URLEncoder.encode(e.getValue(), "utf-8"));
					sep = '&';
				}
			}
			long length = body == null ? 0L : body.getLength();
			log("--> " + method + " " + url + (body == null ? "" : " (" + length + " bytes)"));

			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			String clientId = config == null ? null : config.clientId;
			if (clientId != null) {
				conn.setRequestProperty("Client-Id", clientId);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setFixedLengthStreamingMode(length);
				conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
			}

			conn.connect();
			if (conn instanceof HttpsURLConnection && !checkPin((HttpsURLConnection) conn)) {
				return null;
			}
			if (body != null) {
				try (OutputStream out = conn.getOutputStream(); InputStream in = body.openStream()) {
					byte[] buf = new byte[8192];
					int r;
					while ((r = in.read(buf)) != -1) {
						out.write(buf, 0, r);
					}
				}
			}

			responseCode = conn.getResponseCode();
			InputStream in = responseCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String text = in == null ? "" : readAll(in);
			log("<-- " + responseCode + " " + url + " " + text);
			if (responseCode >= 200 && responseCode < 300) {
				return text;
			}
			lastError = "HTTP " + responseCode + (text.isEmpty() ? "" : ": " + text);
			return null;
		} catch (Exception e) {
			lastError = e.toString();
			log("<-- failed " + method + " " + path + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean checkPin(HttpsURLConnection conn) throws IOException {
		Certificate[] chain = conn.getServerCertificates();
		if (chain == null || chain.length == 0) {
			lastError = "no server certificate";
			return false;
		}
		CRC32 crc = new CRC32();
		crc.update(chain[0].getPublicKey().getEncoded());
		lastLeafPubKeyCrc = crc.getValue();
		Long pinned = config == null ? null : config.sslLeafPubKeyCrc;
		long expected = pinned != null ? pinned : DEFAULT_PUB_KEY_CRC;
		if (lastLeafPubKeyCrc != expected) {
			lastError = "certificate pin mismatch crc=" + lastLeafPubKeyCrc;
			log("<-- " + lastError);
			return false;
		}
		return true;
	}

	private static String readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int r;
			while ((r = input.read(buf)) != -1) {
				bos.write(buf, 0, r);
			}
			return new String(bos.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	private void log(String msg) {
		if (!networkLog) {
			return;
		}
		if (logger != null) {
			logger.d("GarverelNet", msg);
		} else {
			Log.d("GarverelNet", msg);
		}
	}
}
