package uniapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.garverel.sdk.api.Garverel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import fanclub.stub.ReplacementServer;
import io.dcloud.uts.JSON;
import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSCallback;
import uts.sdk.modules.garverel_uniapp_plugin.EventJSONObject;
import uts.sdk.modules.garverel_uniapp_plugin.GarverelHookProxyByJs;
import uts.sdk.modules.garverel_uniapp_plugin.IndexKt;

/**
 * An example of the host's part for the garverel uni-app plug-in: it calls the plug-in's functions as the uni-app
 * runtime would for a page's script (initialize, report an event, get install data, handle a wake-up link) and prints
 * what each callback receives. It runs under Robolectric against the replacement server (a temporary copy of
 * stubs/server/data), which the SDK finds through the setting garverel.server. Not part of the test suite:
 * {@code mvn -B test -Dtest=UniHostExample -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {
    private final Map<String, Object> answers = new ConcurrentHashMap<>();

    @Test
    public void run() throws Exception {
        ReplacementServer server = ReplacementServer.startForTest();
        System.setProperty("garverel.server", server.base());
        try {
            // The host starts: its Application.onCreate runs the plug-in's hook, then a page opens.
            Application app = RuntimeEnvironment.getApplication();
            new GarverelHookProxyByJs().onCreateByJs(app);
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            UTSAndroid.setHostContext(app);
            UTSAndroid.setHostActivity(page);

            // The page's script: initialize, report an event, ask for install data, listen for wake-up data.
            IndexKt.initializeSDKByJs(js("initializeSDK"));
            EventJSONObject event = new EventJSONObject();
            event.setCode("page_open");
            event.setValue(1);
            IndexKt.reportEventByJs(event);
            IndexKt.getInstallDataByJs(js("getInstallData"));
            IndexKt.onWakeupDataByJs(js("onWakeupData"));
            // The page is opened by a link: the host passes its app link (or scheme) on.
            IndexKt.handleWakeupDataByJs(null, "https://go.garverel.net/fanday?seat=12");

            long end = System.currentTimeMillis() + 15000;
            while (answers.size() < 3 || !server.requests().toString().contains("POST /event-report")) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no answer in time; got " + answers.keySet());
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("client id: " + Garverel.getClientId());
            System.out.println("server received:");
            for (String r : server.requests()) {
                System.out.println("  " + r);
            }
        } finally {
            Garverel.resetLocalState();
            System.clearProperty("garverel.server");
            server.stop();
        }
    }

    /** A JS function as the runtime hands it to the plug-in: prints and keeps its first argument. */
    private UTSCallback js(String name) {
        return new UTSCallback() {
            @Override
            public void invoke(Object... args) {
                Object arg = args.length == 0 ? null : args[0];
                System.out.println(name + " callback: " + (args.length == 0 ? "()" : JSON.INSTANCE.stringify(arg)));
                answers.put(name, args.length == 0 ? "called" : String.valueOf(arg));
            }
        };
    }
}
