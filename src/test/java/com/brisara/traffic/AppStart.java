/*
 * Runs the app from its launcher activity against the local stub server and prints every visible
 * text of each screen it reaches. The server starts from a seed file, the launcher activity is
 * resolved from the manifest, and each next screen is built from the intent the previous one
 * started, for at most five screens. settle lets network answers arrive before print walks the
 * view tree, and the server is stopped in finally so a failing screen does not leave it running.
 */
package com.brisara.traffic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.brisara.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start command (mvn -B -q test -Dtest=AppStart): starts stubs/server, launches the
 * manifest's launcher activity with the launcher intent under Robolectric, follows the screens it
 * starts and prints what each shows. -Dseed=file names another seed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server;
        // The seed system property overrides the default path; the reader is closed once the
        // server has been built and started.
        try (Reader seed = Files.newBufferedReader(Paths.get(System.getProperty("seed", "stubs/server/seed.json")),
                StandardCharsets.UTF_8)) {
            server = new StubServer(seed).start(StubServer.PORT);
        }
        try {
            Application app = RuntimeEnvironment.getApplication();
            // the user answers the splash's storage and camera request with "allow"
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            // The first matching activity becomes the explicit component of the launcher intent;
            // an empty query means the manifest declares none.
            Intent resolved = app.getPackageManager().queryIntentActivities(launcher, 0).isEmpty() ? null : launcher
                    .setClassName(app, app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
            if (resolved == null) throw new AssertionError("no launcher activity in the manifest");
            Intent next = resolved;
            // Five is the cap, so screens that keep starting one another cannot loop forever.
            for (int screens = 0; next != null && screens < 5; screens++) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                settle();
                System.out.println("== " + type.getSimpleName());
                print(activity.getWindow().getDecorView(), "");
                // The next screen is whatever the current one started; none, or an intent without
                // a component, ends the walk.
                next = shadowOf(app).getNextStartedActivity();
                if (next == null || next.getComponent() == null) break;
            }
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper while the server's answers come back on RxJava's io threads. */
    private static void settle() throws InterruptedException {
        // About two seconds of 20 ms pauses between idles, so answers from other threads have time
        // to arrive and queue their work on the main looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        // Hidden views and everything inside them are skipped.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty inputs still show what they ask for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            // Line breaks become " / " so each text stays on one output line.
            if (shown != null && shown.length() > 0) System.out.println(indent + shown.toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            // Children keep the same indent, so the output is a flat list in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
