/*
 * Lets the user pick a date and time, type a reason and send an appointment row to the server,
 * either as a new booking or as a change to the appointment held in MainActivity. onCreateView
 * wires the fields and the book button. onActivityCreated sets up the shared toolbar and, in edit
 * mode, fills the pickers from the stored row. BookTask builds its request from the same widgets.
 * The toolbar comes from MainActivity's static field, so this fragment only works inside that
 * activity after its onCreate has run.
 */
package com.symevel.BookingFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.symevel.Fragments.HomeFragment;
import com.symevel.MainActivity;
import com.symevel.R;

import dfapi.ApiException;
import dfapi.BaseAsyncRequest;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books a new appointment, or edits MainActivity.appointment when MainActivity.editTask is set.
 */
public class BookingFragment extends Fragment {

    private DatePicker datePicker;
    private TimePicker timePicker;
    private EditText reason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_booking, container, false);
        datePicker = (DatePicker) rootView.findViewById(R.id.bookDate);
        timePicker = (TimePicker) rootView.findViewById(R.id.bookTime);
        reason = (EditText) rootView.findViewById(R.id.bookReason);
        rootView.findViewById(R.id.bookButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the reason is checked because the pickers always hold a value; a reason of
                // only spaces counts as empty, and nothing is sent.
                if (reason.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getActivity(), R.string.fill_all, Toast.LENGTH_LONG).show();
                } else {
                    new BookTask().execute();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((TextView) MainActivity.toolbar.findViewById(R.id.toolbar_text)).setText(R.string.book);
        // This toolbar button is shared across screens and HomeFragment hides it, so each screen
        // that wants it must make it visible and set its own listener.
        LinearLayout btn = (LinearLayout) MainActivity.toolbar.findViewById(R.id.saib);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                HomeFragment homeFragment = new HomeFragment();
                // Replaced without a back stack entry, so pressing back does not return to this
                // form.
                transaction.replace(R.id.putFragmentIn, homeFragment, "HomeFragment");
                transaction.commit();
            }
        });

        // HomeFragment's book button clears this flag, so only other paths open the form in edit
        // mode, and those must set MainActivity.appointment first.
        if (MainActivity.editTask) {
            // The stored date is "yyyy-MM-dd" with a 1-based month, the time "HH:mm".
            String[] date = MainActivity.appointment.getDate().split("-");
            String[] time = MainActivity.appointment.getTime().split(":");
            // Picker months are 0-based, so a stored month "03" becomes 2.
            datePicker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
            // setCurrentHour takes 0 to 23 whatever the display mode, which matches the "HH" part.
            timePicker.setCurrentHour(Integer.parseInt(time[0]));
            timePicker.setCurrentMinute(Integer.parseInt(time[1]));
            reason.setText(MainActivity.appointment.getReason());
        }
    }

    private class BookTask extends BaseAsyncRequest {

        @Override
        protected void doSetup() throws ApiException, JSONException {
            callerName = "BookTask";
            serviceName = "mysql/_table";
            endPoint = "appointment";
            // Column names as the appointment table spells them.
            JSONObject row = new JSONObject();
            // getMonth is 0-based, so month index 2 on day 7 is written as "-03-07". Locale.US
            // keeps the digits ASCII on any device, so onActivityCreated can parse them back.
            row.put("Date", String.format(Locale.US, "%04d-%02d-%02d",
                    datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
            // Hour 9 and minute 5 give "09:05", the form that the edit path splits on ':'.
            row.put("Time", String.format(Locale.US, "%02d:%02d",
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
            row.put("Reason", reason.getText().toString().trim());
            // An edit sends only Date, Time and Reason plus the id that selects the row, so the
            // booking's other columns are not in the request.
            if (MainActivity.editTask) {
                verb = "PATCH";
                row.put("id", MainActivity.appointment.getId());
            } else {
                verb = "POST";
                // A new row copies the profile that TabE stored; "username" holds the email, and
                // the name is the first and last name joined by one space.
                row.put("Phone", MainActivity.pref.getString("phone", ""));
                row.put("Name", MainActivity.pref.getString("fName", "") + " " + MainActivity.pref.getString("lName", ""));
                row.put("Email", MainActivity.pref.getString("username", ""));
                // Status 0 marks a live booking; CancelDialog later sets 2.
                row.put("Status", 0);
                row.put("arn", "");
            }
            // The single row is wrapped in a "resource" array, the same envelope that the other
            // requests here use.
            requestString = "{\"resource\":[ " + row + "]}";
            applicationApiKey = "YOUR_API_KEY";
            sessionToken = MainActivity.pref.getString("session", "12");
        }

        /**
         * The reply body is not read; only success or failure matters, in onCompletion.
         */
        @Override
        protected void processResponse(String response) throws ApiException, JSONException {
        }

        @Override
        protected void onCompletion(boolean success) {
            if (success) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.putFragmentIn, new AppointmentListFragment(), "AppointmentFragment");
                transaction.commit();
            } else {
                // On failure the form keeps its values, so the user can press book again.
                Toast.makeText(getActivity().getApplicationContext(), R.string.retry, Toast.LENGTH_LONG).show();
            }
        }
    }
}
