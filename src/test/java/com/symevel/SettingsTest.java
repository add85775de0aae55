/*
 * Drives SettingsFragment's switches. The news pair (btnon4/btnoff4) and the reminder pair
 * (btnon2/btnoff2) update the user row on the server, while btnoff3 sets the brushing reminder and
 * btnoff schedules appointment reminders through NotificationService. localTimeIs fixes the local
 * hour by changing the default time zone, and restoreZone puts the saved zone back after each
 * test. scheduledAlarms runs every queued service start and returns the alarm times in order.
 */
package com.symevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.symevel.Services.NotificationService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    private static final String PHONE = "0791234567";
    /**
     * JUnit builds a new instance for each test, so this holds the zone in force before that test
     * changed it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private MainActivity activity;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private View openSettings() {
        Map<String, Object> user = new HashMap<>();
        user.put("news", 1);
        user.put("reminder", 1);
        // The user row starts with news and reminder on, and its returned id becomes the stored
        // profile id.
        storeProfile(server.insert("user", user), PHONE);
        activity = launch();
        click(activity.findViewById(R.id.menu), R.id.settingsBtn);
        return activity.findViewById(R.id.putFragmentIn);
    }

    /** Runs each NotificationService start that the app asked for, as the system would. */
    private List<Long> scheduledAlarms() {
        Intent started;
        // Each getNextStartedService call takes the start off the queue, so the loop ends once
        // every start has run.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        }
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        Collections.sort(times);
        return times;
    }

    /** Moves the local clock to hour:30 by choosing the time zone. */
    private static void localTimeIs(int hour) {
        // Example: at 22:10 UTC, utcMinutes is 1330; for hour 9, (570 - 1330) mod 1440 = 680,
        // below 720, so the zone is GMT+11:20, which gives 09:30 local. For hour 23 at 02:00 UTC,
        // 1290 is 720 or more and becomes -150, so GMT-02:30.
        long utcMinutes = (System.currentTimeMillis() / 60000) % (24 * 60);
        // The added 30 minutes put the clock mid-hour, clear of any slot boundary.
        long offset = Math.floorMod(hour * 60 + 30 - utcMinutes, 24 * 60);
        if (offset >= 12 * 60) {
            offset -= 24 * 60;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /**
     * Local time daysAhead days from now at hour:minute, with seconds and milliseconds zeroed to
     * match the alarm times.
     */
    private static long at(int daysAhead, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysAhead);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static String date(Calendar cal) {
        // Zero-padded yyyy-MM-dd, the date form the seeded rows use.
        return String.format(Locale.US, "%tY-%<tm-%<td", cal);
    }

    @Test
    public void serverSwitchesFlipOnlyWhenTheServerTakesTheChange() {
        View screen = openSettings();
        click(screen, R.id.btnon4);
        Map<String, Object> user = server.rows("user").get(0);
        // Pressing btnon4 turns news off and leaves reminder at 1; the row also gains the
        // profile's first name, so the update writes the stored profile along with the switch.
        assertEquals(0, user.get("news"));
        assertEquals(1, user.get("reminder"));
        assertEquals("Sara", user.get("fName"));
        click(screen, R.id.btnon2);
        assertEquals(0, server.rows("user").get(0).get("reminder"));
        // Turning reminder off also sets the setting2 preference to false.
        assertFalse(MainActivity.pref.getBoolean("setting2", true));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnoff4).getVisibility());

        server.stop();
        click(screen, R.id.btnoff2);
        // With the server down, the retry toast shows, and both the preference and the visible
        // button stay as they were.
        assertEquals("حاول مرة أخرى في وقت لاحق!", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.pref.getBoolean("setting2", true));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnoff2).getVisibility());

        // Left before the failed request's answer arrives: the app does not crash.
        screen.findViewById(R.id.btnoff2).performClick();
        MainActivity.toolbar.findViewById(R.id.saib).performClick();
        // Leaving runs the pending fragment change first, so the failed answer comes back after
        // the screen is gone.
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    @Test
    public void brushingReminderIsSetForTheNextSlot() {
        int[] hours = {9, 15, 23};
        // Local times 9:30, 15:30 and 23:30 lead to slots 11:00 today, 23:00 today and 11:00
        // tomorrow.
        long[][] expected = {{0, 11}, {0, 23}, {1, 11}};
        for (int i = 0; i < hours.length; i++) {
            localTimeIs(hours[i]);
            click(openSettings(), R.id.btnoff3);
            Calendar slot = Calendar.getInstance();
            slot.setTimeInMillis(at((int) expected[i][0], (int) expected[i][1], 0));
            // Calendar months are zero-based, hence MONTH + 1; %te leaves the day unpadded, for
            // example "11:00 2027-1-5".
            assertEquals(String.format(Locale.US, "%1$tR %1$tY-%2$d-%1$te", slot, slot.get(Calendar.MONTH) + 1),
                    MainActivity.pref.getString("timeDate", ""));
            // Exactly one alarm, set at the slot's time.
            assertEquals(Collections.singletonList(slot.getTimeInMillis()), scheduledAlarms());
            assertTrue(MainActivity.pref.getBoolean("setting3", false));
        }
    }

    @Test
    public void appointmentRemindersAreSetForEachApprovedFutureAppointment() {
        Calendar nextMonthStart = Calendar.getInstance();
        // The first day of the month two months from now.
        nextMonthStart.add(Calendar.MONTH, 2);
        nextMonthStart.set(Calendar.DAY_OF_MONTH, 1);
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.DAY_OF_MONTH, 3);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -3);
        server.insert("appointment", appointment(PHONE, 1, date(nextMonthStart), "10:00"));
        server.insert("appointment", appointment(PHONE, 1, date(soon), "14:30"));
        server.insert("appointment", appointment(PHONE, 0, date(soon), "16:00"));
        server.insert("appointment", appointment(PHONE, 1, date(past), "14:30"));

        click(openSettings(), R.id.btnoff);
        nextMonthStart.set(Calendar.HOUR_OF_DAY, 10);
        nextMonthStart.set(Calendar.MINUTE, 0);
        nextMonthStart.set(Calendar.SECOND, 0);
        nextMonthStart.set(Calendar.MILLISECOND, 0);
        List<Long> expected = new ArrayList<>();
        expected.add(at(3, 14, 30));
        expected.add(nextMonthStart.getTimeInMillis());
        // Only approved rows in the future get alarms, sorted in time order: the pending row and
        // the past row are skipped.
        assertEquals(expected, scheduledAlarms());
    }
}
