/*
 * Sends push messages straight into PushListenerService and checks what the user gets: an alert
 * dialog on an open MainActivity, or NotificationActvity started when no activity runs, plus one
 * system notification per message. push starts the service with title and message extras and runs
 * pending work. notifications lists what Robolectric's NotificationManager holds, and latestDialog
 * reads the newest AlertDialog's message.
 */
package com.symevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.symevel.Services.PushListenerService;
import com.symevel.Utils.NotificationActvity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    private void push(String message) {
        Intent intent = new Intent(app, PushListenerService.class).putExtra("title", "العيادة").putExtra("message", message);
        // Creates the service and delivers one start with flags 0 and start id 1.
        Robolectric.buildService(PushListenerService.class, intent).create().startCommand(0, 1);
        idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String latestDialog() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void newsShowsOnTheOpenApp() {
        MainActivity activity = launch();
        push("عرض خاص");
        assertEquals("عرض خاص", latestDialog());
        push("موعد جديد");
        assertEquals("موعد جديد", latestDialog());
        // Both messages stay as notifications, each with the raw beep resource as its sound and
        // the push title as its title.
        assertEquals(2, notifications().size());
        assertEquals("android.resource://com.symevel/" + R.raw.beep, notifications().get(0).sound.toString());
        assertEquals("العيادة", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Mode 0 is MODE_PRIVATE; the service leaves isNotification false in MyPrefs.
        assertEquals(false, activity.getSharedPreferences("MyPrefs", 0).getBoolean("isNotification", true));
    }

    @Test
    public void newsWithTheAppClosedOpensTheAlertScreen() {
        // With no activity launched, the push starts NotificationActvity; the test builds it from
        // that started intent.
        push("عرض خاص");
        Intent started = shadowOf(app).getNextStartedActivity();
        NotificationActvity activity = Robolectric.buildActivity(NotificationActvity.class, started).setup().get();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("عرض خاص", latestDialog());
        // A second push while the screen is open adds a second dialog to it.
        push("موعد جديد");
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("موعد جديد", latestDialog());
        assertEquals(2, notifications().size());

        // Confirming one dialog keeps the screen open while the other is still showing; it
        // finishes only once both are confirmed.
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!activity.isFinishing());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newsScreenClosesOnceItsDialogsAreDone() {
        push("عرض خاص");
        ActivityController<NotificationActvity> controller =
                Robolectric.buildActivity(NotificationActvity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Left untouched for twenty seconds, the screen finishes on its own.
        idle(Duration.ofSeconds(20));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // The screen turns off and on again while a message is showing.
        push("موعد جديد");
        controller = Robolectric.buildActivity(NotificationActvity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The dialog survives a stop and restart, and confirming it still finishes the screen.
        controller.pause().stop().restart().resume();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
        // After these dialogs are done, no notification remains.
        assertTrue(notifications().isEmpty());
    }
}
