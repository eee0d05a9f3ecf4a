/*
 * Walks the app's start-up path the way a launcher would and prints each screen's visible texts,
 * with the content server running and a camera flash feature declared. next() waits up to a limit
 * for the current activity to start another one. It then builds that activity and gives its
 * background work about a second to finish. print() walks the view tree depth-first, skipping
 * hidden branches.
 */
package com.example.pc_6.video_ringtones_for_incoming_call;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, in Robolectric's Android, and prints each screen it
 * reaches with the texts it shows: PlayScreen, then AdActivity, then, through Start,
 * HomeActivity. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Serves the stubs/content directory on ContentServer.PORT so network loads during
        // start-up have something to answer them.
        HttpServer server = ContentServer.start(new File("stubs/content"), ContentServer.PORT);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Declares a camera flash so code that checks for one takes its flash path.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(PlayScreen.class, launch).setup().get();
            print(screen);
            // PlayScreen gets up to 10 s to start AdActivity.
            screen = next(screen, 10000);
            print(screen);
            screen.findViewById(R.id.btn_start).performClick();
            // A wait of 0 leaves almost no time: HomeActivity must be started by the click itself
            // or within the first pass or two.
            print(next(screen, 0));
        } finally {
            // Stopping in finally frees the port even when a step throws.
            server.stop(0);
        }
    }

    /**
     * Runs the main looper until the screen starts another activity, then opens that one.
     */
    private static Activity next(Activity from, long waitMs) throws Exception {
        // Deadline measured from now, so waitMs 10000 allows about 10 s of polling in 50 ms steps.
        long end = System.currentTimeMillis() + waitMs;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // only once.
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException(from.getClass().getSimpleName() + " opened nothing");
            }
            // Sleeping gives background threads time to run, and idling then runs any main-looper
            // tasks they posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Passes the captured intent so the new activity sees the same extras.
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        // lets background loads, such as AdActivity's app list, finish
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // Loads the target class by the name in the intent's component.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void print(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collect(activity.getWindow().getDecorView(), texts);
        // Prints "== Name" followed by one indented line per text found.
        System.out.println("== " + activity.getClass().getSimpleName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped, because its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
