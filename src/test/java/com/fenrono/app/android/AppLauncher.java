/*
 * Drives the app one screen at a time. run gives the replacement server a temporary copy of the
 * seed data and starts it. It then visits up to six activities: for each it waits for the intent
 * the screen starts, dumps the screen through show, and builds the started activity from that
 * intent. show settles the main looper, prints visible text with printText, and uses
 * requestLayoutAll to force a fresh measure and layout before drawing into a 480 by 854 bitmap
 * that matches the qualifiers. The server is stopped in the finally block even when a screen
 * throws.
 */
package com.fenrono.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenrono.app.android.unit.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fanclub.stub.ReplacementServer;

/**
 * Starts the replacement server and runs the app from its launcher under Robolectric, following each activity it
 * starts; prints each screen's visible text and saves a PNG of it in target/screens. Not part of the test suite:
 * run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h854dp")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Path data = Files.createTempDirectory("fanclub-data");
        copy(Paths.get("stubs/server/data"), data);
        // The port comes from the stub.port system property and falls back to 8618 when it is
        // unset.
        ReplacementServer server = ReplacementServer.start(Integer.getInteger("stub.port", 8618), data);
        System.out.println("replacement server at " + server.base());
        Configure.pointAt(server.base());
        try {
            Activity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
            // The loop ends after the sixth screen, or earlier when no further activity could be
            // built.
            for (int screen = 1; activity != null && screen <= 6; screen++) {
                Activity current = activity;
                // The short first wait catches a screen that moves on by itself, before show idles
                // the looper. The longer 15-second wait below runs only when nothing was started
                // in these 3 seconds.
                Intent next = nextStarted(current, 3000);
                show(screen, current);
                if (current instanceof TutorialActivity) {
                    // The tutorial moves on only by a tap: page to the end and press Skip, as a person would.
                    ViewPager pager = current.findViewById(R.id.pager);
                    // Indexes are zero-based, so with a four-page adapter this selects item 3, the
                    // last page.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    // The page change is allowed to settle before the Skip button is clicked.
                    shadowOf(Looper.getMainLooper()).idle();
                    current.findViewById(R.id.btnSkip).performClick();
                }
                if (next == null) {
                    next = nextStarted(current, 15000);
                }
                // An intent without a component cannot be built into an activity here, so the walk
                // stops.
                if (next == null || next.getComponent() == null) {
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Background work the screen starts is held until its window is shown, as on a device, where
                // the replies come after the first layout.
                List<Runnable> held = new ArrayList<>();
                // Tasks queued during setup are only collected, so none of them runs before setup
                // returns.
                ShadowPausedAsyncTask.overrideExecutor(held::add);
                activity = Robolectric.buildActivity(cls, next).setup().get();
                // The default executor is restored before the held tasks are released, so any task
                // they queue later runs normally.
                ShadowPausedAsyncTask.overrideExecutor(null);
                // The held tasks run on the real thread pool in the order they were queued.
                held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the app run (its clock going with the real one) until it starts an activity, or the time is up. */
    private static Intent nextStarted(Activity current, long millis) throws InterruptedException {
        // Each pass advances the looper by 50 ms and then sleeps 50 ms, so the app's clock keeps
        // pace with the wall clock. A 3000 ms limit allows about 30 passes.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(int n, Activity activity) throws Exception {
        // Pending main-thread work is flushed before the text is read, so the output shows the
        // screen as it settled.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen " + n + ": " + activity.getClass().getSimpleName());
        printText(root);
        int w = 480, h = 854;
        // Forcing layout on every view makes measure and layout run through the whole tree, not
        // just the views already flagged, so every view gets sized for the 480 by 854 frame.
        requestLayoutAll(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, screen 2 showing MainActivity is saved as
        // target/screens/2-MainActivity.png.
        File out = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   saved " + out);
    }

    private static void requestLayoutAll(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                requestLayoutAll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void printText(View view) {
        // A view that is not visible is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        try (java.util.stream.Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Each walked path maps to the same relative path under the target; from itself
                // maps to the target root. Files.walk yields a directory before its contents, so
                // folders exist before their files are copied.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // Without options, Files.copy fails if the target already exists.
                    Files.copy(p, target);
                }
            }
        }
    }
}
