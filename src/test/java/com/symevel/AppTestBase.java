/*
 * Base for tests that drive the app through Robolectric; each test gets its own server. Helpers
 * seed preferences and rows, start MainActivity, advance the main looper and read back what the
 * screen shows. click already idles after each press, so a test can read the screen right after
 * it.
 */
package com.symevel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevel.Utils.NotificationActvity;

import dreamfactory.DreamFactoryServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the DreamFactory stand-in: requests run inline, their answers on idle().
 */
public abstract class AppTestBase {

    /**
     * Started before every test and stopped after it.
     */
    protected DreamFactoryServer server;

    @Before
    public void startServer() throws Exception {
        server = DreamFactoryServer.start();
        // Published as a system property before any screen starts, so that every request in the
        // test reaches this server.
        System.setProperty("dreamfactory.url", server.url());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As in a new process: no screen of the app is alive.
        MainActivity.mainActivity = null;
        NotificationActvity.notificationActvity = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores a profile as TabE does after registering. */
    protected static void storeProfile(int id, String phone) {
        // A non-zero userid makes HomeFragment show the menu, and the phone lets a test match the
        // rows it seeds.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("fName", "Sara").putString("lName", "Haddad").putString("phone", phone)
                .putString("username", "sara@example.com").putString("address", "Amman")
                .putInt("userid", id).commit();
    }

    /**
     * Column names as BookingFragment writes them; status 0 is a live booking and 2 a cancelled
     * one.
     */
    protected static Map<String, Object> appointment(String phone, int status, String date, String time) {
        Map<String, Object> row = new HashMap<>();
        row.put("Phone", phone);
        row.put("Status", status);
        row.put("Date", date);
        row.put("Time", time);
        row.put("Name", "Sara Haddad");
        row.put("Reason", "check-up");
        row.put("Email", "sara@example.com");
        row.put("arn", "");
        return row;
    }

    /** Starts MainActivity from the launcher intent and lets the welcome screen pass. */
    protected static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // idleFor advances the looper clock, so posts delayed by up to three seconds run.
        idle(Duration.ofSeconds(3));
        return controller.get();
    }

    protected static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void idle() {
        // Runs only what is due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idles so that work posted by the click, such as a request's result, runs before the test
        // looks.
        idle();
    }

    /** The texts that the shown views hold, in layout order. */
    protected static String screen(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view yields nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Empty texts are skipped, and buttons are TextViews, so their labels count. For example,
        // a visible group with texts "A" and "" and a gone "B" gives "A\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screen(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
