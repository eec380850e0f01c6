package com.fenrono.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.fenrono.app.android.dbclass.clsUser;
import com.fenrono.app.android.unit.Configure;
import com.fenrono.app.android.unit.UserKeeper;
import com.fenrono.app.android.webservice.UserWSHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import fanclub.stub.ReplacementServer;

/** Starts a fresh replacement server for each test and points the app's server URLs at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = ReplacementServer.startForTest();
        Configure.pointAt(server.base());
        Configure.mobile_appication_https = false;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps each authority's folders in a static map, but every test has folders of its own
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() throws InterruptedException {
        // what the app's other threads still hand to the main thread runs while this test's app exists
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity that {@code from} starts and returns its intent. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the app from its launcher, past the tutorial, and returns the MainActivity it opens. */
    protected MainActivity startApp() {
        skipTutorial();
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Intent intent = nextStarted(load);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.lyFragment) != null);
        return main;
    }

    /** Logs in through the app's own web-service call and stores the user as LoginFragment does. */
    protected static clsUser login(String loginId, String password) {
        Context context = RuntimeEnvironment.getApplication();
        clsUser user = new UserWSHelper(context).memberLogin(loginId, password);
        UserKeeper.saveUserInfo(context, user, password);
        return user;
    }

    protected static void skipTutorial() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Tutorial", 0)
                .edit().putBoolean("ShowTutorial", false).commit();
    }
}
