/*
 * Posts a high-priority system notification with sound, lights and vibration, and also passes the
 * message to an in-app dialog. It increments "Notid" in "MyPrefs" and uses the result as the
 * notification id, then stores the text under "news" and sets "isNotification". Only then does it
 * call MainActivity.showNotification, call NotificationActvity.showNotification, or start
 * NotificationActvity when neither is running, because those read the stored values.
 */
package com.symevel.Utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.symevel.MainActivity;
import com.symevel.R;

public class NotifyUtils {
static SharedPreferences sharedPreferences;

    static  String[] list = {};
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void showNotification(Context context, Class<? extends Activity> activityClass, String title, String message, @DrawableRes int icon, int notificationId) {
        Intent intent = new Intent(context, activityClass);
        sharedPreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // With 4 stored, 5 is saved and used both as the id NotificationActvity records and as the
        // id passed to notify.
        int notId = sharedPreferences.getInt("Notid", 0) + 1;
        sharedPreferences.edit().putInt("Notid", notId).commit();
        if (MainActivity.mainActivity == null) {
            sharedPreferences.edit().putBoolean("isNotification", true).commit();
            sharedPreferences.edit().putString("news", message).commit();
            Intent alertIntent = new Intent(context, NotificationActvity.class);
            // Clearing "notifications_restart" makes the new instance's onCreate show the dialog
            // instead of finishing; NEW_TASK allows starting an activity from a context that may
            // not be an activity.
            if (NotificationActvity.notificationActvity == null) {
                alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                sharedPreferences.edit().putBoolean("notifications_restart", false).commit();
                context.startActivity(alertIntent);

            } else {
                NotificationActvity.showNotification();
            }
        } else {
            sharedPreferences.edit().putBoolean("isNotification", true).commit();
            sharedPreferences.edit().putString("news", message).commit();
            MainActivity.showNotification();
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means calls for the same activity class share
        // one PendingIntent, each updating its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri url = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.beep);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setSound(url)
                .setLights(Color.GREEN, 300, 100)
                .setVibrate(new long[]{1000, 1000})
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);


        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notId, notificationBuilder.build());
    }
}
