/*
 * Shows the appointment stored in MainActivity.appointment: the user's name from preferences, and
 * the date and time reformatted as Arabic text. Its buttons open a cancel dialog or switch to
 * BookingFragment with MainActivity.editTask set to true. The toolbar button returns to
 * AppointmentListFragment. MainActivity.appointment must be set before onActivityCreated runs,
 * which AppointmentAdapter does on a card tap.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevel.MainActivity;
import com.symevel.R;
import com.symevel.Utils.CancelDialog;

public class BookedFragment extends Fragment {

    private View rootView;

    private Button cancel;

    private Button edit;

    private TextView name;

    private TextView date;

    private TextView time;

    /**
     * Indexed by month number minus one. Some entries carry a trailing space, which then shows in
     * the date text.
     */
    private final String[] months = { "يناير", "فبراير", "مارس", "أبريل ", "مايو", "يونيو ", "يوليو ", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر" };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_booked, container, false);

        cancel = (Button)rootView.findViewById(R.id.Bookedcancel);
        edit = (Button)rootView.findViewById(R.id.BookedEdit);
        name = (TextView)rootView.findViewById(R.id.bookedName);
        date = (TextView)rootView.findViewById(R.id.Bookeddate);
        time = (TextView)rootView.findViewById(R.id.Bookedtime);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((TextView)MainActivity.toolbar.findViewById(R.id.toolbar_text)).setText(R.string.book);


        // A missing first or last name falls back to empty, leaving the label and a single space.
        String nameText = "الاسم :" + MainActivity.pref.getString("fName","")+ " " + MainActivity.pref.getString("lName","");
        name.setText(nameText);

        LinearLayout btn = (LinearLayout)MainActivity.toolbar.findViewById(R.id.saib);
        btn.setVisibility(View.VISIBLE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                AppointmentListFragment appointmentListFragment = new AppointmentListFragment();
                transaction.replace(R.id.putFragmentIn, appointmentListFragment, "AppointmentFragment");
                transaction.commit();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                CancelDialog cancelDialog = new CancelDialog(activity);
                cancelDialog.getWindow().setBackgroundDrawableResource(
                        android.R.color.transparent);
                cancelDialog.show();
            }
        });


        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set true here, while AppointmentAdapter sets it false when it opens this screen,
                // so the flag tells how BookingFragment was reached.
                MainActivity.editTask = true;
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                BookingFragment bookingFragment = new BookingFragment();
                transaction.replace(R.id.putFragmentIn, bookingFragment, "BookingFragment");
                transaction.commit();
            }
        });

        // Both read MainActivity.appointment and write to views found in onCreateView, so they
        // must run after the view exists.
        setDate();
        setTime();
    }

    void setDate(){
        // Expects a year-month-day string split by hyphens. A month part of "03" parses to 3 and
        // selects months[2], followed by the day part as written, such as "15". A month outside 1
        // to 12, or fewer than three parts, throws.
        String[] dateParts = MainActivity.appointment.getDate().split("-");
        int month = Integer.parseInt(dateParts[1]);
        String dateText = months[month-1] + " " + dateParts[2];

        date.setText(dateText);
    }

    void setTime(){
        // Expects hour:minute in 24-hour form. Hours below 12 keep their text with the before-noon
        // marker, so "09:05" stays "09". Hour 12 keeps "12" with the after-noon marker. Later
        // hours drop by 12, so "15:30" becomes "3:30" with the after-noon marker. Any seconds part
        // is ignored.
        String[] timeParts = MainActivity.appointment.getTime().split(":");
        int hour = Integer.parseInt(timeParts[0]);
        String hourString = timeParts[0];
        String am = "";

        if(hour < 12) {
            am = "ص";
        }
        else {
            am = "م";
            if(hour > 12){
                hourString = Integer.toString(hour-12);
            }
        }

        String timeText = hourString + ":" + timeParts[1] + " " + am;
        time.setText(timeText);
    }

}
