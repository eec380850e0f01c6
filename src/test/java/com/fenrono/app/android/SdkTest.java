/*
 * Robolectric tests that drive the tracking SDK and its uni-app plug-in through their public calls
 * against the replacement server that the base class provides. Before each test the SDK is pointed
 * at the server by a system property, and an upload listener records each upload outcome into a
 * shared list. Tests then poll with waitUntil until the expected uploads, stored events or
 * callback answers appear, and read results from the server's "sdk" data and from the SDK's event
 * file. After each test the SDK state, listeners, plug-in host objects and the property are
 * cleared so no test sees another's state.
 */
package com.fenrono.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.garverel.sdk.api.Event;
import com.garverel.sdk.api.Garverel;
import com.garverel.sdk.api.TrackData;
import com.garverel.sdk.api.UploadListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import fanclub.stub.ReplacementServer;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import uts.sdk.modules.garverel_uniapp_plugin.EventJSONObject;
import uts.sdk.modules.garverel_uniapp_plugin.IndexKt;

/**
 * The tracking SDK (com.garverel.sdk) and its uni-app plug-in, through their public calls, against the replacement
 * server (found through the setting garverel.server).
 */
public class SdkTest extends AppTestBase {
    private Application app;
    /**
     * Synchronized because the listener may add entries from the SDK's thread while the test
     * thread polls size() and get(); each entry is "ok <status>" or "failed <message>", so tests
     * can compare the whole list, e.g. "[ok 200, ok 200]".
     */
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void pointSdk() {
        app = RuntimeEnvironment.getApplication();
        // Set before any test calls preInit or init, so every request the SDK makes goes to the
        // replacement server's base address.
        System.setProperty("garverel.server", server.base());
        Garverel.setUploadListener(new UploadListener() {
            public void onSuccess(String data, int statusCode) {
                uploads.add("ok " + statusCode);
            }

            public void onFailure(String errorCode, String errorMessage) {
                uploads.add("failed " + errorMessage);
            }
        });
    }

    @After
    public void resetSdk() {
        // Undoes in reverse what setup and the tests installed; without it, local state such as
        // the client id and queued events would carry into the next test.
        Garverel.resetLocalState();
        Garverel.setUploadListener(null);
        IndexKt.setWakeupCallback(null);
        UTSAndroid.setHostContext(null);
        UTSAndroid.setHostActivity(null);
        System.clearProperty("garverel.server");
    }

    @Test
    public void reportedEventWaitsInTheEventFileUntilAnUploadIsDue() throws Exception {
        // With a 1000 ms minimum interval, an event reported after the first upload stays in the
        // file until more than a second has passed and the app comes back to the foreground.
        sdkSettings().addProperty("minReportInterval", 1000);
        Garverel.preInit(app);
        Garverel.reportEvent(new Event("open", 1));
        Garverel.reportEvent(new Event("open", 2));
        // The two "open" events were reported between preInit and init, and both arrive on the
        // server in the single first upload.
        Garverel.init(app);
        waitUntil(() -> uploads.size() == 1);
        assertEquals(2, events("open").size());

        Garverel.reportEvent(new Event("like", 7));
        // Each queued event is written as a line holding ";<code>;<value>;", so its presence in
        // the file shows the event was queued locally.
        waitUntil(() -> eventFileText().contains(";like;7;"));
        long seenAt = System.currentTimeMillis();
        assertTrue(events("like").isEmpty());

        // Waits past the 1000 ms interval measured from when "like" was seen in the file, so the
        // upload below is due.
        waitUntil(() -> System.currentTimeMillis() > seenAt + 1000);
        Robolectric.buildActivity(Activity.class).setup();   // back in the foreground: the upload is due now
        waitUntil(() -> uploads.size() == 2);
        JsonObject like = events("like").get(0);
        assertEquals(7, like.get("value").getAsInt());
        assertEquals(Garverel.getClientId(), like.get("client").getAsString());
        // An empty string means the file was emptied or removed once the upload succeeded.
        assertEquals("", eventFileText());
        assertEquals("[ok 200, ok 200]", uploads.toString());
    }

    @Test
    public void firstReportOfACodeCarriesTheFirstFlagAndGlobalPropsFillTheRest() {
        // The first "share" carries the "*f" flag and keeps its own "env"; the second has no flag
        // and gets "env" filled from the global props the server holds.
        Garverel.init(app);
        Garverel.reportEvent(new Event("share", 1, Collections.singletonMap("env", "mine")));
        Garverel.reportEvent(new Event("share", 2));
        waitUntil(() -> uploads.size() == 2);

        JsonObject first = events("share").get(0).getAsJsonObject("props");
        JsonObject second = events("share").get(1).getAsJsonObject("props");
        assertEquals("1", first.get("*f").getAsString());
        assertEquals("mine", first.get("env").getAsString());
        assertNull(second.get("*f"));
        assertEquals("replacement", second.get("env").getAsString());
    }

    @Test
    public void foregroundTimeIsRecordedAsOT() {
        Garverel.init(app);
        long start = System.currentTimeMillis();
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.pause().stop();
        long spent = System.currentTimeMillis() - start;

        waitUntil(() -> uploads.size() == 1);
        JsonObject ot = events("*o_t").get(0);
        assertTrue(ot.get("value").getAsLong() >= 0 && ot.get("value").getAsLong() <= spent);
        assertNull(ot.getAsJsonObject("props").get("*f"));
    }

    @Test
    public void installDataAnswersWithTheClaimedClick() {
        // installData claims the click stored in the server's "clicks" table; the claim writes an
        // "installs" row tagged with this device's client id.
        Garverel.init(app);
        TrackData data = installData();

        assertEquals("spring-poster", data.getChannel());
        assertEquals("spring2026", data.decodeReferrerAsMap().get("utm_campaign"));
        JsonObject install = server.data("sdk").table("installs").get(0).getAsJsonObject();
        assertEquals(Garverel.getClientId(), install.get("clientId").getAsString());
    }

    @Test
    public void aPercentSignThatEncodesNothingStaysInTheReferrer() {
        // The server's data is locked while changed, because its request threads may read it at
        // the same time.
        synchronized (server.data("sdk")) {
            server.data("sdk").table("clicks").get(0).getAsJsonObject().addProperty("referrer", "utm_source=poster&utm_campaign=50%off");
        }
        Garverel.init(app);

        // A "%" not followed by two hex digits must stay as-is, so "50%off" decodes to "50%off".
        assertEquals("50%off", installData().decodeReferrerAsMap().get("utm_campaign"));
    }

    @Test
    public void wakeupLinkAnswersWithTheLinksData() {
        Garverel.init(app);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://go.garverel.net/fanday?seat=12"));
        assertTrue(Garverel.hasWakeupData(link));

        TrackData data = wakeupData(link);
        assertEquals("fan-day", data.getChannel());
        assertEquals("qr", data.decodeReferrerAsMap().get("utm_source"));
        JsonObject open = server.data("sdk").table("wakeups").get(0).getAsJsonObject();
        assertEquals(Garverel.getClientId(), open.get("clientId").getAsString());
    }

    @Test
    public void withoutDataOrCoreTheCallbacksGetEmpty() {
        Intent unknown = new Intent(Intent.ACTION_VIEW, Uri.parse("https://go.garverel.net/nothing-here"));
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/fanday"));
        // Before init there is no core, so the callback gets TrackData.EMPTY at once.
        assertSame(TrackData.EMPTY, installData());   // no core yet: answered at once
        assertFalse(Garverel.hasWakeupData(unknown));

        // Removes the click that installData would otherwise claim.
        server.data("sdk").table("clicks").remove(0);
        Garverel.init(app);
        assertSame(TrackData.EMPTY, installData());
        assertSame(TrackData.EMPTY, wakeupData(unknown));
        assertFalse(Garverel.hasWakeupData(other));
        assertSame(TrackData.EMPTY, wakeupData(other));
        // Only the unknown go.garverel.net link reaches the server; the other host is answered
        // EMPTY without a request.
        assertEquals(1, server.requests().stream().filter(r -> r.startsWith("GET /wakeup")).count());
    }

    @Test
    public void statsDisabledByTheServerDropsEventsAndSendsNone() {
        // The server's settings turn stats off, so reported events are neither written to the file
        // nor posted.
        sdkSettings().addProperty("statsEnabled", false);
        Garverel.init(app);
        Garverel.reportEvent(new Event("open", 1));
        installData();   // answered after the event on the SDK's thread

        assertFalse(eventFile().exists());
        assertTrue(server.requests().stream().noneMatch(r -> r.startsWith("POST /event-report")));
    }

    @Test
    public void eventsStayInTheFileWhileTheServerIsDownAndGoUpOnTheNextStart() throws Exception {
        int port = server.port();
        server.stop();
        Garverel.init(app);
        Garverel.reportEvent(new Event("open", 1));
        waitUntil(() -> uploads.size() == 1 && uploads.get(0).startsWith("failed java.net.ConnectException"));
        assertTrue(eventFileText().contains(";open;1;"));
        assertNull(Garverel.getClientId());

        // Restarts on the same port with the same data directory, so the SDK's stored address
        // still works and the server keeps its data.
        server = ReplacementServer.start(port, server.dataDir());
        // Bringing an activity to the foreground triggers the retry that uploads the queued event.
        Robolectric.buildActivity(Activity.class).setup();
        waitUntil(() -> uploads.size() == 2);
        assertEquals(Garverel.getClientId(), events("open").get(0).get("client").getAsString());
        assertEquals("", eventFileText());
    }

    @Test
    public void pluginForwardsEachCallToTheSdk() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setHostContext(app);
        UTSAndroid.setHostActivity(page);
        List<Object> initialized = new ArrayList<>();
        AtomicReference<Object> install = new AtomicReference<>();
        AtomicReference<Object> wakeup = new AtomicReference<>();

        IndexKt.initializeSDKByJs(callback(args -> initialized.add("done")));
        // Checked right after the call, so initializeSDKByJs invokes its callback before
        // returning.
        assertEquals(1, initialized.size());
        EventJSONObject ev = new EventJSONObject();
        ev.setCode("plugin_open");
        // The server's value for this event, read as an int, is 2.
        ev.setValue(2.9);
        IndexKt.reportEventByJs(ev);
        IndexKt.getInstallDataByJs(callback(args -> install.set(args[0])));
        IndexKt.onWakeupDataByJs(callback(args -> wakeup.set(args[0])));
        IndexKt.handleWakeupDataByJs("garverel://open", "https://go.garverel.net/fanday");

        // The install and wakeup answers come back asynchronously, so all three results are
        // awaited together.
        waitUntil(() -> uploads.size() == 1 && install.get() != null && wakeup.get() != null);
        assertEquals(2, events("plugin_open").get(0).get("value").getAsInt());
        assertEquals("spring-poster", ((uts.sdk.modules.garverel_uniapp_plugin.TrackData) install.get()).getChannel());
        assertEquals("fan-day", ((uts.sdk.modules.garverel_uniapp_plugin.TrackData) wakeup.get()).getChannel());
    }

    private JsonObject sdkSettings() {
        return server.data("sdk").root().getAsJsonObject("settings");
    }

    /** The events the server stored with this code, in order. */
    private List<JsonObject> events(String code) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (server.data("sdk")) {
            for (JsonElement e : server.data("sdk").table("events")) {
                if (code.equals(e.getAsJsonObject().get("code").getAsString())) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /**
     * The file where the SDK queues events before upload, in the app's files directory.
     */
    private File eventFile() {
        return new File(app.getFilesDir(), "garverel_events.txt");
    }

    /**
     * Returns "" when the file does not exist, so an emptied file and a removed one look the same;
     * read errors fail the test.
     */
    private String eventFileText() {
        try {
            return eventFile().exists() ? new String(Files.readAllBytes(eventFile().toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Turns the asynchronous callback into a blocking call by polling until it has set a value;
     * waiting for a later answer also ensures earlier work queued on the SDK's thread has run.
     */
    private static TrackData installData() {
        AtomicReference<TrackData> got = new AtomicReference<>();
        Garverel.getInstallData(got::set);
        waitUntil(() -> got.get() != null);
        return got.get();
    }

    private static TrackData wakeupData(Intent intent) {
        AtomicReference<TrackData> got = new AtomicReference<>();
        Garverel.getWakeupData(intent, got::set);
        waitUntil(() -> got.get() != null);
        return got.get();
    }

    /**
     * The lambda shape that callback adapts to UTSCallback's varargs invoke.
     */
    private interface Fn {
        void call(Object[] args);
    }

    /** A JS function as the uni-app runtime hands it to the plug-in. */
    private static UTSCallback callback(Fn fn) {
        return new UTSCallback() {
            @Override
            public void invoke(Object... args) {
                fn.call(args);
            }
        };
    }
}
