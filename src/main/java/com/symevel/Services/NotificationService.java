/*
 * Runs in two modes, chosen by the "alarmMsg" extra. Without that extra, it parses the schedule
 * string and builds an intent back to itself that carries alarmMsg and, for an appointment id, an
 * AppointmentModel. It then registers that intent with AlarmManager. When the alarm starts the
 * service with alarmMsg, it forwards the extras to NotificationActvity. In both modes it stops
 * after the one command.
 */
package com.symevel.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.symevel.Models.AppointmentModel;
import com.symevel.Utils.NotificationActvity;

import java.util.Calendar;

/**
 * Schedules a reminder at "timeDate" ("HH:mm yyyy-M-d", local time) for "noteId", taken from the
 * starting intent or else from the preferences. Started again by that alarm, it shows
 * NotificationActvity.
 */
public class NotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        if (intent.hasExtra("alarmMsg")) {
            // Cleared as NotifyUtils does, so that the activity does not finish itself at once.
            sharedPreferences.edit().putBoolean("notifications_restart", false)
                    .putBoolean("activity_restart", false).commit();
            Intent show = new Intent(this, NotificationActvity.class);
            show.putExtras(intent.getExtras());
            // An activity started from a service context needs a new task.
            show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(show);
        } else {
            // With neither an extra nor a stored value the string is empty, and parts[1] then
            // throws.
            String timeDate = intent.hasExtra("timeDate") ? intent.getStringExtra("timeDate") : sharedPreferences.getString("timeDate", "");
            String noteId = intent.hasExtra("noteId") ? intent.getStringExtra("noteId") : sharedPreferences.getString("noteId", "");
            String[] parts = timeDate.split(" ");
            String[] time = parts[0].split(":");
            String[] date = parts[1].split("-");
            Calendar calSet = Calendar.getInstance();
            // Calendar months are 0-based, so "14:30" with month "3" sets 14:30 in month index 2;
            // seconds are set to 0.
            calSet.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]),
                    Integer.parseInt(time[0]), Integer.parseInt(time[1]), 0);
            // Without this, the trigger time would keep the milliseconds of the moment
            // Calendar.getInstance ran.
            calSet.set(Calendar.MILLISECOND, 0);

            // The id is also the PendingIntent request code, so each id owns one alarm, and
            // scheduling the same id again replaces its extras and its time.
            int id = Integer.parseInt(noteId);
            Intent alarm = new Intent(this, NotificationService.class);
            // Integer.MAX_VALUE gets alarmMsg "2" and no appointment; every other id gets "1" with
            // the id, time and date.
            if (id == Integer.MAX_VALUE) {
                alarm.putExtra("alarmMsg", "2");
            } else {
                AppointmentModel appointment = new AppointmentModel();
                appointment.setId(id);
                appointment.setTime(parts[0]);
                appointment.setDate(parts[1]);
                alarm.putExtra("alarmMsg", "1");
                alarm.putExtra("appointmentLoc", appointment);
            }
            PendingIntent pendingIntent = PendingIntent.getService(this, id, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device; a time already past fires at
            // once.
            alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);
        }
        stopSelf(startId);
        // Not sticky, so the system does not restart it with a null intent, which the hasExtra
        // call would not survive.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
