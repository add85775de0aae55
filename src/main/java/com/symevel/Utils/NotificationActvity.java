/*
 * Shows alert dialogs that wake the screen and appear over the lock screen, in two modes that
 * onCreate picks from shared preferences: a stack of message dialogs added through the static
 * showNotification, and an alarm dialog that beeps and vibrates for an appointment reminder or a
 * tooth-brushing reminder. The static instance, preferences, count, isFirstNote and ids are shared
 * with NotifyUtils, which calls showNotification directly while an instance exists, so onCreate
 * must have set the instance and preferences first. Confirming the appointment dialog starts a
 * location-settings check and the PatientLocation service. Confirming the brushing dialog closes
 * the activity, after onCreate has already scheduled the next NotificationService run. onStop and
 * onDestroy reset the shared counters and flags.
 */
package com.symevel.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.symevel.MainActivity;
import com.symevel.Models.AppointmentModel;
import com.symevel.R;
import com.symevel.Services.NotificationService;
import com.symevel.Services.PatientLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The Google API client callbacks are implemented so this activity can be passed to the client
 * builder when an appointment is confirmed; all three callbacks are empty.
 */
public class NotificationActvity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate and cleared in onDestroy; NotifyUtils checks it for null to decide between
     * starting a new activity and adding a dialog to this one.
     */
    public static NotificationActvity notificationActvity;
    /**
     * Static so the static showNotification can read the "MyPrefs" store; it is only assigned in
     * onCreate.
     */
    static SharedPreferences sharedPreferences;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to the views of this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    GoogleApiClient googleApiClient;
    /**
     * Replaced in onCreate by the "appointmentLoc" extra, which is null when the intent lacks it;
     * only the appointment branch reads it.
     */
    AppointmentModel appoint = new AppointmentModel();
    private String date = "";
    private String time = "";
    /**
     * Stays at its initial true if the ringer mode matches none of the three cases in startAlarm.
     */
    boolean generalMode = true;

    MediaPlayer mp;
    Vibrator vibrator;

    private static AppVars appVars = new AppVars();

    /**
     * Number of message dialogs still open. It reaches zero only when the last one is confirmed
     * or times out, which is what finishes the activity and kills the process.
     */
    static int count = 0;
    static int count1 = 0;
    /**
     * Ids of the system notifications whose dialogs are open, oldest first; each comes from
     * "Notid", which NotifyUtils increments and then uses as the id passed to notify.
     */
    static List<Integer> ids = new ArrayList<>();
    /**
     * True while the next showNotification call belongs to onCreate, which has already counted
     * that dialog; later calls count themselves.
     */
    static boolean isFirstNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_actvity);
        notificationActvity = this;
        // Must run before showNotification, since that static method reads this field.
        sharedPreferences = getApplicationContext().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        appoint = (AppointmentModel) getIntent().getSerializableExtra("appointmentLoc");
        // These window flags turn the screen on, keep it on and show the dialog above the
        // keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // NotifyUtils sets "isNotification" to true before starting this activity for a message;
        // showNotification sets it back to false.
        MainActivity.isNotification = sharedPreferences.getBoolean("isNotification", false);

        // "notifications_restart" is set by onStop and cleared by NotifyUtils just before it
        // starts a fresh instance, so a recreation after a stop closes at once instead of showing
        // a dialog again.
        if (sharedPreferences.getBoolean("notifications_restart", false)) {
            finish();
        } else if (MainActivity.isNotification) {
            // Counting here and setting isFirstNote keeps the same dialog from being counted
            // twice: count goes from 0 to 1 here, and the call below leaves it at 1 while clearing
            // isFirstNote.
            isFirstNote = true;
            count++;
            showNotification();
        } else {
            // Skips the beep and vibration when the activity is recreated after onStop, so only
            // the first showing rings.
            if (!sharedPreferences.getBoolean("activity_restart", false)) {
                startAlarm();
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NotificationActvity.this);

            // The "alarmMsg" extra selects the dialog: "1" for an appointment reminder, "2" for
            // the tooth-brushing reminder; any other value shows no dialog.
            String alarmCode = getIntent().getStringExtra("alarmMsg");
            if (alarmCode.equals("1")) {
                String date = appoint.getDate();
                String time = appoint.getTime();
                // The Arabic text is followed by the appointment's time and date.
                String msg = " تذكير بالموعد " + time + " " + date;
                alertDialogBuilder.setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                // Builds a location-services client with this activity as its
                                // callbacks; onDestroy disconnects it.
                                googleApiClient = new GoogleApiClient.Builder(NotificationActvity.this)
                                        .addApi(LocationServices.API)
                                        .addConnectionCallbacks(NotificationActvity.this)
                                        .addOnConnectionFailedListener(NotificationActvity.this).build();
                                googleApiClient.connect();
                                LocationRequest locationRequest = LocationRequest.create();
                                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                                locationRequest.setInterval(30 * 1000);     // 30 seconds, in milliseconds
                                locationRequest.setFastestInterval(5 * 1000);
                                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                                        .addLocationRequest(locationRequest);
                                // Asks the settings check to prompt the user when the current
                                // location settings do not meet the high-accuracy request.
                                builder.setAlwaysShow(true);
                                final PendingResult<LocationSettingsResult> result = LocationServices
                                        .SettingsApi
                                        .checkLocationSettings(googleApiClient, builder.build());
                                result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                    @Override
                                    public void onResult(LocationSettingsResult result) {
                                        final Status status = result.getStatus();
                                        final LocationSettingsStates state = result
                                                .getLocationSettingsStates();
                                        // Only RESOLUTION_REQUIRED is handled, by starting the
                                        // system dialog for changing location settings with
                                        // request code 1000; success and every other status do
                                        // nothing.
                                        switch (status.getStatusCode()) {
                                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                                try {
                                                    status.startResolutionForResult(NotificationActvity.this, 1000);
                                                } catch (IntentSender.SendIntentException e) {
                                                    // Ignore the error.
                                                }
                                                break;
                                        }
                                    }
                                });
                                // Reads the appointment from the intent again, so the service gets
                                // the value passed in rather than whatever the field holds.
                                appoint = (AppointmentModel) getIntent().getSerializableExtra("appointmentLoc");
                                // From Android M on, location permissions are granted at runtime,
                                // so the service starts only if coarse and fine location are both
                                // already granted; nothing here asks for them. Below M it starts
                                // unconditionally.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (NotificationActvity.this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && NotificationActvity.this.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        Intent start = new Intent(NotificationActvity.this, PatientLocation.class);
                                        start.putExtra("appointmentLoc1", appoint);
                                        startService(start);
                                    }
                                } else {
                                    Intent start = new Intent(NotificationActvity.this, PatientLocation.class);
                                    start.putExtra("appointmentLoc1", appoint);
                                    startService(start);
                                }
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else if (alarmCode.equals("2")) {
                alertDialogBuilder.setTitle("تنبيه");
                Calendar calSet = Calendar.getInstance();
                int hour = calSet.get(Calendar.HOUR_OF_DAY);
                // Calendar months are zero-based
                if (hour >= 10 && hour < 22) {
                    appVars.notification = false;
                    // The time and date are written as "HH:mm year-month-day" with no zero
                    // padding, so a month index of 2 gives "-3-".
                    String dateNtime = "23:00 " + calSet.get(Calendar.YEAR) + "-" + (calSet.get(Calendar.MONTH) + 1) + "-" + calSet.get(Calendar.DAY_OF_MONTH);
                    Intent intent = new Intent(NotificationActvity.this, NotificationService.class);
                    sharedPreferences.edit().putString("timeDate", dateNtime).commit();
                    // The same noteId, Integer.MAX_VALUE, is stored in all three branches before
                    // the service starts.
                    sharedPreferences.edit().putString("noteId", Integer.toString(Integer.MAX_VALUE)).commit();
                    startService(intent);
                } else if (hour < 10) {
                    appVars.notification = false;
                    String dateNtime = "11:00 " + calSet.get(Calendar.YEAR) + "-" + (calSet.get(Calendar.MONTH) + 1) + "-" + calSet.get(Calendar.DAY_OF_MONTH);
                    Intent intent = new Intent(NotificationActvity.this, NotificationService.class);
                    sharedPreferences.edit().putString("timeDate", dateNtime).commit();
                    sharedPreferences.edit().putString("noteId", Integer.toString(Integer.MAX_VALUE)).commit();
                    startService(intent);
                } else if (hour >= 22) {
                    appVars.notification = false;
                    calSet.add(Calendar.DATE, 1);
                    String dateNtime = "11:00 " + calSet.get(Calendar.YEAR) + "-" + (calSet.get(Calendar.MONTH) + 1) + "-" + calSet.get(Calendar.DAY_OF_MONTH);
                    Intent intent = new Intent(NotificationActvity.this, NotificationService.class);
                    sharedPreferences.edit().putString("timeDate", dateNtime).commit();
                    sharedPreferences.edit().putString("noteId", Integer.toString(Integer.MAX_VALUE)).commit();
                    startService(intent);
                }
                alertDialogBuilder.setMessage("وقت تفريش الأسنان")
                        .setCancelable(false)
                        .setPositiveButton("موافق", new DialogInterface.OnClickListener() {
                            @Override
                            @RequiresApi(api = Build.VERSION_CODES.M)
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Confirming closes the activity; onStop then records both restart
                                // flags.
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Adds one message dialog to the running activity, taking its text from "news" and its
     * notification id from "Notid". It needs the instance and preferences that onCreate sets,
     * since it uses both without a null check.
     */
    public static void showNotification() {
        ids.add(sharedPreferences.getInt("Notid", 0));
        if (isFirstNote) {
            isFirstNote = false;
        } else {
            count++;
        }
        // Clears the flag NotifyUtils set, so a later recreation takes the alarm branch unless
        // NotifyUtils sets it again.
        sharedPreferences.edit().putBoolean("isNotification", false).commit();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(notificationActvity);
        alertDialogBuilder.setMessage(sharedPreferences.getString("news", " ")).setCancelable(false).setPositiveButton("موافق", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // With two dialogs open, the first confirm takes count from 2 to 1 and only
                // dismisses; the second takes it to 0, cancels all notifications, finishes the
                // activity and ends the process, so dismiss below is not reached.
                count--;
                if (NotificationActvity.count == 0) {
                    NotificationActvity.count = 0;
                    NotificationActvity.isFirstNote = true;
                    NotificationActvity.ids.clear();
                    String ns = Context.NOTIFICATION_SERVICE;
                    NotificationManager nMgr = (NotificationManager) notificationActvity.getSystemService(ns);
                    nMgr.cancelAll();
                    notificationActvity.finish();
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                }
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // After 20 seconds each dialog closes by itself as if confirmed, and cancels the oldest
        // notification it knows of. If no ids remain, the app shuts down as on the final confirm.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String ns = Context.NOTIFICATION_SERVICE;
                // Does nothing once onDestroy has cleared the instance.
                if (notificationActvity != null) {
                    try {
                        NotificationManager nMgr = (NotificationManager) notificationActvity.getSystemService(ns);
                        // With ids [5, 6], the first timer cancels notification 5 and clicks its
                        // dialog if still showing, taking count from 2 to 1; the second cancels 6
                        // and clicks, taking count to 0 and shutting down. A dialog the user
                        // already confirmed only loses its notification.
                        if (!ids.isEmpty()) {
                            nMgr.cancel(ids.get(0));
                            ids.remove(0);
                            if (alertDialog.isShowing()) {
                                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                            }
                        } else {
                            count = 0;
                            isFirstNote = true;
                            ids.clear();
                            nMgr.cancelAll();
                            notificationActvity.finish();
                            int pid = android.os.Process.myPid();
                            android.os.Process.killProcess(pid);
                        }
                        alertDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 20000);
    }

    public void startVibrate() {
        // Waits 0 ms, vibrates 100, pauses 200, vibrates 300, pauses 400, and repeat index 0 loops
        // the pattern until cancel.
        long[] pattern = {0, 100, 200, 300, 400};
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, 0);
    }

    public void stopVibrate() {
        // Relies on startVibrate having assigned vibrator first.
        vibrator.cancel();
    }

    public void startAlarm() {
        startVibrate();

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                generalMode = false;
                Log.i("MyApp", "Silent mode");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                generalMode = false;
                Log.i("MyApp", "Vibrate mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                generalMode = true;
                Log.i("MyApp", "Normal mode");
                break;
        }

        // Sound plays only in normal ringer mode.
        if (generalMode) {
            try {
                // MediaPlayer.create returns null when the sound cannot be prepared; start then
                // throws, the catch shows a toast and the vibration still stops on schedule.
                mp = MediaPlayer.create(this, R.raw.beep);
                mp.start();
                // Stops the beep after 1.2 seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mp.stop();
                        mp.release();
                    }
                }, 1200L);
            } catch (Exception e) {
                Toast.makeText(this, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // Stops the vibration started above after the same 1.2 seconds, in every ringer mode.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopVibrate();
            }
        }, 1200L);
    }

    /**
     * The three connection callbacks below are empty; the location client is used only for the
     * settings check.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks the activity as stopped, so the next onCreate finishes at once or skips the alarm
        // sound. The dialog count is reset only when the activity is closing, as a screen that
        // only turned off keeps its dialogs.
        sharedPreferences.edit().putBoolean("notifications_restart", true).commit();
        sharedPreferences.edit().putBoolean("activity_restart", true).commit();
        if (isFinishing()) {
            count = 0;
            isFirstNote = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels every notification of this app and resets the shared state so the next instance
        // counts from zero; clearing the instance makes NotifyUtils start a new activity for the
        // next message.
        super.onDestroy();
        // The try keeps a failure in cancelling notifications from skipping the resets below.
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) notificationActvity.getSystemService(ns);
            nMgr.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isFirstNote = true;
        count = 0;
        ids.clear();
        notificationActvity = null;
        // The client is built only when an appointment dialog is confirmed, so it can still be
        // null here.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }
}
