/*
 * Tests the alarms NotificationService sets and what follows them. An appointment reminder leads
 * PatientLocation to send the device location to the server, location turned off leads to the
 * settings screen with nothing sent, and the brushing reminder schedules its next slot. fire runs
 * the service twice, first with the scheduling intent and then with the intent the resulting alarm
 * would deliver, then builds the NotificationActvity that second run started. confirm checks the
 * newest dialog's message and presses its positive button.
 */
package com.symevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;

import com.symevel.Models.AppointmentModel;
import com.symevel.Services.NotificationService;
import com.symevel.Services.PatientLocation;
import com.symevel.Utils.NotificationActvity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow controls which location providers are on and what location they report.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** Fires the alarm that NotificationService set for noteId, as the system would. */
    private ActivityController<NotificationActvity> fire(String noteId) {
        // timeDate is hour:minute then the date; noteId is an appointment id, or Integer.MAX_VALUE
        // for the brushing reminder as used below.
        Intent schedule = new Intent(app, NotificationService.class)
                .putExtra("timeDate", "14:30 2027-01-05").putExtra("noteId", noteId);
        Robolectric.buildService(NotificationService.class, schedule).create().startCommand(0, 1);
        // The alarm's PendingIntent keeps the intent it wraps, so running the service with that
        // intent acts as the alarm going off.
        Intent alarm = shadowOf(shadowOf(app.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(NotificationService.class, alarm).create().startCommand(0, 1);
        Intent shown = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(NotificationActvity.class, shown).setup();
    }

    private static AlertDialog confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @Test
    public void appointmentAlarmSendsThePatientsLocation() {
        // insert returns the new row's id, which becomes the noteId.
        int id = server.insert("appointment", appointment("0791234567", 1, "2027-01-05", "14:30"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.95);
        location.setLongitude(35.91);
        shadowOf(locationManager).simulateLocation(location);

        fire(Integer.toString(id));
        // The expected message begins with a space and is matched exactly.
        confirm(" تذكير بالموعد 14:30 2027-01-05");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PatientLocation.class.getName(), start.getComponent().getClassName());
        // The started PatientLocation carries the appointment, with the same id, under
        // appointmentLoc1.
        assertEquals(id, ((AppointmentModel) start.getSerializableExtra("appointmentLoc1")).getId());
        Robolectric.buildService(PatientLocation.class, start).create().startCommand(0, 1);
        idle();
        // Latitude and longitude are joined with a comma into the row's Location column.
        assertEquals("31.95,35.91", server.rows("appointment").get(0).get("Location"));
    }

    @Test
    public void withLocationOffTheSettingsScreenIsAskedForAndNothingIsSent() {
        // With both GPS and network off, confirming the reminder opens the location source
        // settings.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NotificationActvity activity = fire("3").get();
        confirm(" تذكير بالموعد 14:30 2027-01-05");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        AppointmentModel appointment = new AppointmentModel();
        appointment.setId(3);
        Robolectric.buildService(PatientLocation.class,
                new Intent(app, PatientLocation.class).putExtra("appointmentLoc1", appointment)).create().startCommand(0, 1);
        idle();
        // No appointment row exists and nothing is posted, so the table stays empty.
        assertTrue(server.rows("appointment").isEmpty());
    }

    @Test
    public void brushingAlarmSchedulesTheNextAndShowsAgainAfterClosing() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ActivityController<NotificationActvity> controller = fire(Integer.toString(Integer.MAX_VALUE));
        idle(Duration.ofSeconds(2));
        // In silent ringer mode the device does not vibrate when the reminder shows.
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), next.getComponent().getClassName());
        // The next slot is saved at 11:00 or 23:00 with an unpadded month and day, for example
        // "23:00 2027-1-5".
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).getString("timeDate", "").matches("(11|23):00 \\d{4}-\\d{1,2}-\\d{1,2}"));
        confirm("وقت تفريش الأسنان");
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();

        // Firing again after the first screen has closed opens a fresh screen that stays open
        // until confirmed.
        NotificationActvity again = fire(Integer.toString(Integer.MAX_VALUE)).get();
        assertFalse(again.isFinishing());
        confirm("وقت تفريش الأسنان");
    }
}
