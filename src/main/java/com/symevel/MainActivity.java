package com.symevel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.symevel.Fragments.WelcomeFragment;
import com.symevel.Models.AppointmentModel;
import com.symevel.Models.UserModel;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Hosts the screens, which replace one another in putFragmentIn.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * State shared by the screens: the "MyPrefs" preferences, the toolbar, the appointment chosen
     * in the history, whether BookingFragment edits it, and the user the settings tasks send.
     */
    public static SharedPreferences pref;
    public static Toolbar toolbar;
    public static AppointmentModel appointment;
    public static boolean editTask;
    public static UserModel user;
    public static boolean isDirect = true;
    public static boolean isNotification;

    /**
     * Set in onCreate and cleared in onDestroy; NotifyUtils checks it for null to decide between
     * this activity and NotificationActvity.
     */
    public static MainActivity mainActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped before the activity inflates anything, so that Calligraphy's
        // inflater reaches every view of this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set before any fragment is added, because the fragments read pref and toolbar in their
        // own callbacks.
        pref = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        mainActivity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs only on a fresh start. After recreation the fragment manager restores the shown
        // screen, and a new WelcomeFragment would replace it.
        if (savedInstanceState == null) {
            // Hidden for the welcome screen; the later screens show it again.
            getSupportActionBar().hide();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.putFragmentIn, new WelcomeFragment(), "WelcomeFragment");
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainActivity = null;
    }

    /**
     * Shows the latest "news" text that NotifyUtils stored, on the live activity.
     */
    public static void showNotification() {
        // Call this only while mainActivity is set, since the dialog is built on it.
        pref.edit().putBoolean("isNotification", false).commit();
        new AlertDialog.Builder(mainActivity)
                .setMessage(pref.getString("news", " "))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
