/*
 * Static entry point that lazily builds one shared TrackingCore and forwards calls to it. The
 * logger, network logging and force flags sit in static fields and are folded into the core's
 * options only when create first runs, so they must be set before preInit or init. The upload
 * listener is the only setting also pushed into an existing core. Query and report methods check
 * for a core first and, without one, return empty, null or zero, or drop the call. resetLocalState
 * discards the core so a later init builds a new one.
 */
package com.garverel.sdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.garverel.sdk.impl.ApiClient;
import com.garverel.sdk.impl.TrackingCore;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Garverel
{
    private static final String BUILD_ID = "2026-04-09-upload-callback-v3";

    /**
     * The core shared by all static methods; null until create runs and again after
     * resetLocalState.
     */
    private static TrackingCore instance;

    private static volatile SdkLogger logger;

    private static volatile UploadListener uploadListener;

    /**
     * Null means unset, and create then adds no option for it; true or false is passed as given.
     */
    private static volatile Boolean forceStatsEnabled;

    private static volatile Boolean forceTrackEnabled;

    private static volatile boolean networkLogEnabled;

    /**
     * Synchronized and guarded by the null check, so at most one core is built and later calls
     * ignore their arguments. The caller's map is copied before settings are added, so it is never
     * modified.
     */
    private static synchronized void create(Application app, Activity activity, Map<String, Object> custOptions)
    {
        if (instance == null)
        {
            Map<String, Object> options = custOptions == null ? new LinkedHashMap<String, Object>() : new LinkedHashMap<>(custOptions);
            if (logger != null)
            {
                options.put("LOGGER", logger);
            }
            // Added only when true, so the options never carry a false value for this key.
            if (networkLogEnabled)
            {
                options.put("NETWORK_LOG_ENABLED", true);
            }
            if (forceStatsEnabled != null)
            {
                options.put("FORCE_STATS_ENABLED", forceStatsEnabled);
            }
            if (forceTrackEnabled != null)
            {
                options.put("FORCE_TRACK_ENABLED", forceTrackEnabled);
            }

            instance = new TrackingCore(app, activity, options);
            // Applies a listener set before the core existed, to the core and to its event store
            // when it has one.
            if (uploadListener != null)
            {
                instance.uploadListener = uploadListener;
                if (instance.eventStore != null)
                {
                    instance.eventStore.listener = uploadListener;
                }
            }
            if (logger != null)
            {
                logger.i("Garverel", "sdk created buildId=" + BUILD_ID + " networkLogEnabled=" + networkLogEnabled);
            }
            else
            {
                Log.i("Garverel", "sdk created buildId=" + BUILD_ID + " networkLogEnabled=" + networkLogEnabled);
            }
            Log.i("GarverelDiag", "sdk created buildId=" + BUILD_ID + " networkLogEnabled=" + networkLogEnabled);
        }
    }

    /**
     * Creates the core if needed, then runs its init. After preInit, this reuses the same core
     * instead of building a second one.
     */
    public static void init(Application app)
    {
        Log.i("Garverel", "init(app) buildId=" + BUILD_ID);
        Log.i("GarverelDiag", "init(app) buildId=" + BUILD_ID);
        create(app, null, Collections.EMPTY_MAP);
        instance.init();
    }

    public static void init(Activity activity)
    {
        Log.i("Garverel", "init(activity) buildId=" + BUILD_ID);
        Log.i("GarverelDiag", "init(activity) buildId=" + BUILD_ID);
        // If a core already exists, create ignores this activity and init runs on the existing
        // core.
        create(activity.getApplication(), activity, Collections.EMPTY_MAP);
        instance.init();
    }

    /**
     * Only creates the core; its init does not run until init is called.
     */
    public static void preInit(Application app)
    {
        Log.i("Garverel", "preInit(app) buildId=" + BUILD_ID);
        Log.i("GarverelDiag", "preInit(app) buildId=" + BUILD_ID);
        create(app, null, Collections.EMPTY_MAP);
    }

    public static void preInit(Activity activity)
    {
        Log.i("Garverel", "preInit(activity) buildId=" + BUILD_ID);
        Log.i("GarverelDiag", "preInit(activity) buildId=" + BUILD_ID);
        create(activity.getApplication(), activity, Collections.EMPTY_MAP);
    }

    /**
     * Read only inside create, so a call after the core exists does not reach it.
     */
    public static void setLogger(SdkLogger l)
    {
        logger = l;
    }

    public static void setNetworkLogEnabled(boolean enabled)
    {
        networkLogEnabled = enabled;
    }

    /**
     * Replaces the listener on a live core and on its event store, and is kept for any core built
     * later.
     */
    public static void setUploadListener(UploadListener listener)
    {
        uploadListener = listener;
        if (instance != null)
        {
            instance.uploadListener = listener;
            if (instance.eventStore != null)
            {
                instance.eventStore.listener = listener;
            }
        }
    }

    public static void setForceTrackEnabled(Boolean enabled)
    {
        forceTrackEnabled = enabled;
    }

    public static void setForceStatsEnabled(Boolean enabled)
    {
        forceStatsEnabled = enabled;
    }

    /**
     * False whenever no core exists, even for a matching link; otherwise true only when the data
     * URI's host, lower-cased, ends with a fixed domain suffix. The core itself is not consulted.
     */
    public static boolean hasWakeupData(Intent intent)
    {
        if (instance != null)
        {
            Uri uri = intent.getData();
            if (uri != null && uri.getHost() != null && uri.getHost().toLowerCase().endsWith("garverel.net")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Without a core the callback runs at once on the calling thread with TrackData.EMPTY.
     */
    public static void getWakeupData(Intent intent, TrackDataCallback callback)
    {
        if (instance != null)
        {
            instance.handleIntent(intent, callback);
        }
        else
        {
            callback.onResult(TrackData.EMPTY);
        }
    }

    public static void getInstallData(TrackDataCallback callback) {
        if (instance != null)
        {
            instance.getTrackData(callback);
        }
        else
        {
            callback.onResult(TrackData.EMPTY);
        }
    }

    /**
     * Logs the code, or null for a null event, before checking for a core; with no core the event
     * is dropped.
     */
    public static void reportEvent(Event event)
    {
        Log.i("Garverel", "reportEvent(buildId=" + BUILD_ID + ") code=" + (event == null ? "null" : event.code));
        Log.i("GarverelDiag", "reportEvent(buildId=" + BUILD_ID + ") code=" + (event == null ? "null" : event.code));
        if (instance != null)
        {
            instance.reportEvent(event);
        }
    }

    /**
     * Null without a core or config; otherwise the configured value, falling back to
     * ApiClient.DEFAULT_PUB_KEY_CRC when that is null, unlike getSslLeafPubKeyCrcRaw.
     */
    public static Long getSslLeafPubKeyCrc()
    {
        if (instance == null) return null;
        if (instance.config == null) return null;
        Long v = instance.config.sslLeafPubKeyCrc;
        return v != null ? v : ApiClient.DEFAULT_PUB_KEY_CRC;
    }

    /**
     * Zero only when no core exists; with one, the constant regardless of config.
     */
    public static long getDefaultRsaCrc()
    {
        if (instance == null) return 0L;
        return ApiClient.DEFAULT_PUB_KEY_CRC;
    }

    public static Long getSslLeafPubKeyCrcRaw()
    {
        if (instance == null) return null;
        if (instance.config == null) return null;
        return instance.config.sslLeafPubKeyCrc;
    }

    public static Long getSslLeafPubKeyCrcHandshake()
    {
        if (instance == null) return null;
        if (instance.config == null) return null;
        return instance.config.lastHandshakeSslLeafPubKeyCrc;
    }

    public static Long getSslLeafPubKeyCrcPulled()
    {
        if (instance == null) return null;
        if (instance.config == null) return null;
        return instance.config.pulledSslLeafPubKeyCrc;
    }

    public static String getClientId()
    {
        if (instance == null) return null;
        if (instance.config == null) return null;
        return instance.config.clientId;
    }

    /**
     * Stops the tracker, event store and executor before deleting the config and event files, so
     * queued work is cancelled before its files go. Errors are logged and swallowed, and the core
     * is dropped either way; the next init reuses the static settings, listener included.
     */
    public static void resetLocalState()
    {
        if (instance != null)
        {
            Log.w("GarverelDiag", "resetLocalState called");
            try
            {
                Log.w("GarverelDiag", "resetLocalState begin");
                if (instance.installTracker != null)
                {
                    instance.installTracker.stop();
                }
                if (instance.eventStore != null)
                {
                    instance.eventStore.shutdown();
                }
                if (instance.executor != null)
                {
                    instance.executor.shutdownNow();
                }
                if (instance.confFile != null && instance.confFile.exists())
                {
                    // The delete result is only logged, never acted on.
                    boolean ok = instance.confFile.delete();
                    Log.w("GarverelDiag", "delete confFile " + instance.confFile.getName() + " ok=" + ok);
                }
                if (instance.eventFile != null && instance.eventFile.exists())
                {
                    boolean ok = instance.eventFile.delete();
                    Log.w("GarverelDiag", "delete eventFile " + instance.eventFile.getName() + " ok=" + ok);
                }
            }
            catch (Throwable e)
            {
                Log.e("GarverelDiag", "resetLocalState failed", e);
            }
            instance = null;
        }
    }
}
