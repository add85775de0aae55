/*
 * Shows four on/off switches whose states are kept in the shared preferences under "setting1" to
 * "setting4", and handles taps by updating those preferences and, for some switches, calling a
 * REST table service or starting NotificationService. Each switch is a pair of image buttons, and
 * only one of each pair is visible. onCreateView finds the views. onActivityCreated, which must
 * run after it, picks the visible buttons from the preferences and sets the listeners. Switches 1
 * and 3 change at once, while switches 2 and 4 change only after a PATCH of the user record
 * succeeds. The nested tasks share MainActivity.user, MainActivity.pref and the static appVars
 * with the fragment.
 */
package com.symevel.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symevel.MainActivity;
import com.symevel.Models.AppointmentModel;
import com.symevel.Models.UserModel;
import com.symevel.R;
import com.symevel.Services.NotificationService;
import com.symevel.Utils.AppVars;

import dfapi.ApiException;
import dfapi.ApiInvoker;
import dfapi.BaseAsyncRequest;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so every instance of this fragment writes the same object; its notification flag is
     * set to false before each NotificationService start in this class.
     */
    private static AppVars appVars = new AppVars();
    private ImageButton on, off, on2, off2, on3, off3, on4, off4;
    private RelativeLayout switch1, switch2, switch3, switch4;
    private View rootView;
    /**
     * Each fragment instance gets its own model; onActivityCreated puts it in MainActivity.user,
     * and the two PATCH tasks fill and send that shared object.
     */
    private UserModel userModel = new UserModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Each switch has an "on" and an "off" button in the same layout slot; the code keeps
        // exactly one of each pair visible, so the visible one shows the current state.
        switch1 = (RelativeLayout) rootView.findViewById(R.id.switch1);
        on = (ImageButton) rootView.findViewById(R.id.btnon);
        off = (ImageButton) rootView.findViewById(R.id.btnoff);
        switch2 = (RelativeLayout) rootView.findViewById(R.id.switch2);
        on2 = (ImageButton) rootView.findViewById(R.id.btnon2);
        off2 = (ImageButton) rootView.findViewById(R.id.btnoff2);
        switch3 = (RelativeLayout) rootView.findViewById(R.id.switch3);
        on3 = (ImageButton) rootView.findViewById(R.id.btnon3);
        off3 = (ImageButton) rootView.findViewById(R.id.btnoff3);
        switch4 = (RelativeLayout) rootView.findViewById(R.id.switch4);
        on4 = (ImageButton) rootView.findViewById(R.id.btnon4);
        off4 = (ImageButton) rootView.findViewById(R.id.btnoff4);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must happen before any task is built, because the task constructors write into
        // MainActivity.user. The listeners set at the end of this method make sure of that, since
        // no click can arrive before them.
        MainActivity.user = userModel;

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((TextView) MainActivity.toolbar.findViewById(R.id.toolbar_text)).setText("الإعدادات");
        // The shared toolbar button is shown and given a new listener each time; it replaces the
        // container with a fresh HomeFragment without adding to the back stack.
        LinearLayout btn = (LinearLayout) MainActivity.toolbar.findViewById(R.id.saib);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                HomeFragment homeFragment = new HomeFragment();
                transaction.replace(R.id.putFragmentIn, homeFragment, "HomeFragment");
                transaction.commit();
            }
        });
        // A missing key reads as true, so on first use all four switches show as on, even though
        // no reminder or notification has been set up yet.
        if (MainActivity.pref.getBoolean("setting1", true)) {
            on.setVisibility(View.VISIBLE);
            off.setVisibility(View.GONE);
        } else {
            off.setVisibility(View.VISIBLE);
            on.setVisibility(View.GONE);
        }

        if (MainActivity.pref.getBoolean("setting2", true)) {
            on2.setVisibility(View.VISIBLE);
            off2.setVisibility(View.GONE);
        } else {
            off2.setVisibility(View.VISIBLE);
            on2.setVisibility(View.GONE);
        }

        if (MainActivity.pref.getBoolean("setting3", true)) {
            on3.setVisibility(View.VISIBLE);
            off3.setVisibility(View.GONE);
        } else {
            off3.setVisibility(View.VISIBLE);
            on3.setVisibility(View.GONE);
        }

        if (MainActivity.pref.getBoolean("setting4", true)) {
            on4.setVisibility(View.VISIBLE);
            off4.setVisibility(View.GONE);
        } else {
            off4.setVisibility(View.VISIBLE);
            on4.setVisibility(View.GONE);
        }

        // One listener, this fragment, handles all eight buttons; onClick tells them apart by view
        // id.
        on.setOnClickListener(this);
        off.setOnClickListener(this);
        on2.setOnClickListener(this);
        off2.setOnClickListener(this);
        on3.setOnClickListener(this);
        off3.setOnClickListener(this);
        on4.setOnClickListener(this);
        off4.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Tapping the visible "off" button means the user wants the setting on. The preference is
        // written at once and the appointment fetch then schedules reminders. Turning it off
        // changes only the preference and the buttons.
        if (view.getId() == R.id.btnoff) {
            MainActivity.pref.edit().putBoolean("setting1", true).commit();
            on.setVisibility(View.VISIBLE);
            off.setVisibility(View.GONE);
            new FetchAppointmentTask().execute((Void) null);
        } else if (view.getId() == R.id.btnon) {
            MainActivity.pref.edit().putBoolean("setting1", false).commit();
            off.setVisibility(View.VISIBLE);
            on.setVisibility(View.GONE);
        }

        if (view.getId() == R.id.btnoff2) {
            // The preference and the buttons are not changed here; UserEditTask.onCompletion sets
            // them only if the server call succeeds.
            new UserEditTask(1).execute();
        } else if (view.getId() == R.id.btnon2) {
            new UserEditTask(0).execute();
        }

        // The three hour ranges below cover every hour from 0 to 23, so exactly one branch runs.
        // For example, at 15:10 the time is 23:00 today, at 08:00 it is 11:00 today, and at 22:30
        // it is 11:00 tomorrow.
        if (view.getId() == R.id.btnoff3) {
            Calendar calSet = Calendar.getInstance();
            int hour = calSet.get(Calendar.HOUR_OF_DAY);

            if (hour >= 10 && hour < 22) {

                appVars.notification = false;

                // Calendar.MONTH is zero-based, so one is added to print the 1-based calendar
                // month; e.g. on 15 March the string reads "23:00 2024-3-15".
                String dateNtime = "23:00" + " " + calSet.get(Calendar.YEAR) + "-" + (calSet.get(Calendar.MONTH) + 1) + "-" + calSet.get(Calendar.DAY_OF_MONTH);
                // This intent carries no extras, so the time and the fixed id Integer.MAX_VALUE
                // are written to preferences before startService is called.
                Intent intent = new Intent(getActivity().getApplicationContext(), NotificationService.class);

                MainActivity.pref.edit().putString("timeDate", dateNtime).commit();
                MainActivity.pref.edit().putString("noteId", Integer.toString(Integer.MAX_VALUE)).commit();
                getActivity().startService(intent);
            } else if (hour < 10) {

                appVars.notification = false;
                String dateNtime = "11:00" + " " + calSet.get(Calendar.YEAR) + "-" + (calSet.get(Calendar.MONTH) + 1) + "-" + calSet.get(Calendar.DAY_OF_MONTH);
                Intent intent = new Intent(getActivity().getApplicationContext(), NotificationService.class);
                MainActivity.pref.edit().putString("timeDate", dateNtime).commit();
                MainActivity.pref.edit().putString("noteId", Integer.toString(Integer.MAX_VALUE)).commit();
                getActivity().startService(intent);

            } else if (hour >= 22) {

                appVars.notification = false;
                // The day is added so that the date rolls over at month end; e.g. 31 January at
                // 23:00 gives day 1 of February, printed as "2024-2-1".
                calSet.add(Calendar.DAY_OF_MONTH, 1);
                String dateNtime = "11:00" + " " + calSet.get(Calendar.YEAR) + "-" + (calSet.get(Calendar.MONTH) + 1) + "-" + calSet.get(Calendar.DAY_OF_MONTH);
                Intent intent = new Intent(getActivity().getApplicationContext(), NotificationService.class);
                MainActivity.pref.edit().putString("timeDate", dateNtime).commit();
                MainActivity.pref.edit().putString("noteId", Integer.toString(Integer.MAX_VALUE)).commit();
                getActivity().startService(intent);
            }


            // The setting is stored as on whichever time branch ran.
            MainActivity.pref.edit().putBoolean("setting3", true).commit();
            on3.setVisibility(View.VISIBLE);
            off3.setVisibility(View.GONE);
        } else if (view.getId() == R.id.btnon3) {
            MainActivity.pref.edit().putBoolean("setting3", false).commit();
            off3.setVisibility(View.VISIBLE);
            on3.setVisibility(View.GONE);
        }

        // Like switch 2, switch 4 leaves its buttons and preference unchanged until
        // DailyNewsTask.onCompletion reports the result.
        if (view.getId() == R.id.btnoff4) {
            new DailyNewsTask(1).execute();

        } else if (view.getId() == R.id.btnon4) {
            new DailyNewsTask(0).execute();

        }
    }

    //Reminder
    public class FetchAppointmentTask extends BaseAsyncRequest {
        /**
         * Read once when the task is built, so a phone number changed later does not affect a task
         * already created.
         */
        String phone = MainActivity.pref.getString("phone", "");

        FetchAppointmentTask() {
        }

        @Override
        protected void doSetup() throws ApiException, JSONException {
            callerName = "FetchAppointmentTask";
            serviceName = "mysql/_table";
            endPoint = "appointment";
            verb = "GET";
            queryParams = new HashMap<>();
            // Builds an equality filter on the Phone column. For example, a stored phone "123"
            // gives "Phone=123".
            queryParams.put("filter", "Phone" + "=" + phone);
            applicationApiKey = "YOUR_API_KEY";
            // If no session is stored, the string "12" is sent as the token.
            sessionToken = MainActivity.pref.getString("session", "12");
        }

        @Override
        protected void processResponse(String response) throws ApiException, JSONException {
            // A response without a "resource" array throws JSONException out of this method,
            // before any record is handled.
            JSONObject jObj = new JSONObject(response);
            JSONArray tempRecord = jObj.getJSONArray("resource");
            for (int i = 0; i < tempRecord.length(); i++) {
                JSONObject jo = tempRecord.getJSONObject(i);
                AppointmentModel app = new AppointmentModel();
                // The try covers one record, so a missing key, a non-numeric part or a short split
                // only prints a stack trace and skips that record.
                try {
                    app.setId(jo.getInt("id"));
                    app.setPhone(jo.getString("Phone"));
                    app.setTime(jo.getString("Time"));
                    app.setDate(jo.getString("Date"));
                    app.setStatus(jo.getInt("Status"));
                    app.setName(jo.getString("Name"));
                    app.setReason(jo.getString("Reason"));
                    app.setEmail(jo.getString("Email"));
                    app.setArn(jo.getString("arn"));
                    // Time is expected as "HH:mm" and Date as "yyyy-MM-dd". For example, "14:30"
                    // and "2024-03-15" give hour 14, minute 30, year 2024 and day 15.
                    String[] temp = app.getTime().split(":");
                    String[] temp1 = app.getDate().split("-");

                    Calendar calNow = Calendar.getInstance();
                    // Cloning keeps the current time zone. Seconds and milliseconds are zeroed
                    // below, so only the minute counts in the comparison.
                    Calendar calSet = (Calendar) calNow.clone();
                    calSet.set(Calendar.YEAR, Integer.parseInt(temp1[0]));
                    // Calendar.MONTH is zero-based, so one is taken off the stored month number;
                    // e.g. a stored "2024-03-15" sets index 2 (March).
                    calSet.set(Calendar.MONTH, Integer.parseInt(temp1[1]) - 1);
                    calSet.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp1[2]));
                    calSet.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
                    calSet.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
                    calSet.set(Calendar.SECOND, 0);
                    calSet.set(Calendar.MILLISECOND, 0);
                    // For example, if it is now 13:45, calNow becomes 14:45, so an appointment at
                    // 14:30 today is skipped and one at 15:00 is scheduled.
                    calNow.add(Calendar.HOUR_OF_DAY, 1);

                    // calNow is shifted one hour ahead first, so only appointments at or after
                    // that moment pass.
                    if (calSet.compareTo(calNow) >= 0) {

                        // Besides the server filter, the record must match the stored phone
                        // exactly and have Status 1.
                        if (MainActivity.pref.getString("phone", "").equals(app.getPhone()) && app.getStatus() == 1) {
                            // The result has the same "time date" layout as the strings built in
                            // onClick, e.g. "14:30 2024-03-15".
                            String dateNtime = app.getTime() + " " + app.getDate();

                            appVars.notification = false;
                            Intent intent = new Intent(rootView.getContext(), NotificationService.class);
                            // Each start carries its own time and id, as the preferences keep only
                            // the last appointment's.
                            intent.putExtra("timeDate", dateNtime);
                            intent.putExtra("noteId", Integer.toString(app.getId()));
                            MainActivity.pref.edit().putString("timeDate", dateNtime).commit();
                            MainActivity.pref.edit().putString("noteId", Integer.toString(app.getId())).commit();
                            rootView.getContext().startService(intent);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The result is ignored, so a failed fetch gives the user no sign.
         */
        @Override
        protected void onCompletion(boolean success) {
        }
    }

    /**
     * Sends the whole user record with the news field set to 0 or 1, and changes switch 4 only
     * when the call succeeds.
     */
    private class DailyNewsTask extends BaseAsyncRequest {
        private int news;

        /**
         * Runs where the task is created, on the click. It fills the shared user from preferences,
         * and a field not set here, such as the reminder value, keeps whatever the shared object
         * last held.
         */
        public DailyNewsTask(int news) {
            this.news = news;
            MainActivity.user.setEmail(MainActivity.pref.getString("username", ""));
            MainActivity.user.setfName(MainActivity.pref.getString("fName", ""));
            MainActivity.user.setlName(MainActivity.pref.getString("lName", ""));
            MainActivity.user.setPhone(MainActivity.pref.getString("phone", ""));
            MainActivity.user.setAddress(MainActivity.pref.getString("address", ""));
            // The record is identified by this id; a missing "userid" gives 0.
            MainActivity.user.setId(MainActivity.pref.getInt("userid", 0));
            MainActivity.user.setNews(news);
        }

        @Override
        protected void doSetup() throws ApiException {
            callerName = "NewsTask";
            serviceName = "mysql/_table";
            endPoint = "user";
            verb = "PATCH";
            requestString = ApiInvoker.serialize(MainActivity.user);
            // Wraps the single serialized user in a resource array. For example, {"id":7,...}
            // becomes {"resource":[ {"id":7,...}]}.
            requestString = "{\"resource\":[ " + requestString + "]}";
            applicationApiKey = "YOUR_API_KEY";
            sessionToken = MainActivity.pref.getString("session", "12");
        }

        /**
         * The response body is not read; only the success flag passed to onCompletion is used.
         */
        @Override
        protected void processResponse(String response) throws ApiException, JSONException {

        }

        @Override
        protected void onCompletion(boolean success) {
            if (success) {
                // The setting is set from the value sent, so a second tap before the answer leaves
                // it as the server stored it.
                if (news == 1) {
                    MainActivity.pref.edit().putBoolean("setting4", true).commit();
                    on4.setVisibility(View.VISIBLE);
                    off4.setVisibility(View.GONE);
                } else {
                    MainActivity.pref.edit().putBoolean("setting4", false).commit();
                    off4.setVisibility(View.VISIBLE);
                    on4.setVisibility(View.GONE);
                }
            } else {
                // The application context is used so the toast does not hold the fragment's view.
                Toast.makeText(rootView.getContext().getApplicationContext(), "حاول مرة أخرى في وقت لاحق!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the user record with the reminder field set to 0 or 1, and changes switch 2 only when
     * the call succeeds.
     */
    private class UserEditTask extends BaseAsyncRequest {
        private int reminder;

        /**
         * Fills the same shared MainActivity.user as DailyNewsTask, so a news value set earlier is
         * sent again unchanged.
         */
        public UserEditTask(int reminder) {
            this.reminder = reminder;
            MainActivity.user.setEmail(MainActivity.pref.getString("username", ""));
            MainActivity.user.setfName(MainActivity.pref.getString("fName", ""));
            MainActivity.user.setlName(MainActivity.pref.getString("lName", ""));
            MainActivity.user.setPhone(MainActivity.pref.getString("phone", ""));
            MainActivity.user.setAddress(MainActivity.pref.getString("address", ""));
            MainActivity.user.setId(MainActivity.pref.getInt("userid", 0));
            MainActivity.user.setReminder(reminder);
        }

        @Override
        protected void doSetup() throws ApiException {
            callerName = "EditUserTask";
            serviceName = "mysql/_table";
            endPoint = "user";
            verb = "PATCH";
            // The payload has the same resource-array form and endpoint as the news update; only
            // the reminder value differs.
            requestString = ApiInvoker.serialize(MainActivity.user);
            requestString = "{\"resource\":[ " + requestString + "]}";
            applicationApiKey = "YOUR_API_KEY";
            sessionToken = MainActivity.pref.getString("session", "12");
        }

        @Override
        protected void processResponse(String response) throws ApiException, JSONException {
        }

        @Override
        protected void onCompletion(boolean success) {
            if (success) {
                // This sets "setting2" in the same way as DailyNewsTask sets "setting4"; on
                // failure the switch stays as it was and a toast is shown.
                if (reminder == 1) {
                    MainActivity.pref.edit().putBoolean("setting2", true).commit();
                    on2.setVisibility(View.VISIBLE);
                    off2.setVisibility(View.GONE);
                } else {
                    MainActivity.pref.edit().putBoolean("setting2", false).commit();
                    off2.setVisibility(View.VISIBLE);
                    on2.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(rootView.getContext().getApplicationContext(), "حاول مرة أخرى في وقت لاحق!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
