/*
 * Tests MainActivity's appointment screens under Robolectric against the test server: the history
 * list, the booked-appointment detail, the booking form, editing and cancelling. Most tests seed
 * appointment rows, store a profile and launch, then reach each screen by clicking, and
 * openHistory and openBooked chain those steps. Each test checks both the views on screen and the
 * rows the server holds afterwards, so it covers what the app posted as well as what it shows.
 * shown() and text() read from the activity field, so a test or helper must set that field first.
 */
package com.symevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.symevel.BookingFragments.AppointmentListFragment;
import com.symevel.BookingFragments.BookedFragment;
import com.symevel.Fragments.HomeFragment;
import com.symevel.Models.AppointmentModel;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * server, launch, click, idle, storeProfile and appointment are used unqualified here, so they
 * come from AppTestBase.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest extends AppTestBase {

    /**
     * The profile's phone; the history screen lists only rows with this phone, which is why one
     * test also seeds a row with a different number.
     */
    private static final String PHONE = "0791234567";

    private MainActivity activity;

    /**
     * Tests tell which screen is on by the fragment class in the putFragmentIn container.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.putFragmentIn);
    }

    /**
     * Stores profile id 7 with PHONE, launches, and presses the history button on the home view.
     */
    private RecyclerView openHistory() {
        storeProfile(7, PHONE);
        activity = launch();
        click(shown().getView(), R.id.historyBtn);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.appointmentList);
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls; 480x800 leaves room for the few rows the
        // tests seed.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsPendingAndApprovedOfTheStoredPhone() {
        // Statuses 0, 1 and 2 for PHONE, plus a status-1 row for another phone; the expected count
        // of 2 means only statuses 0 and 1 for the stored phone are listed.
        server.insert("appointment", appointment(PHONE, 0, "2027-03-14", "09:05"));
        server.insert("appointment", appointment(PHONE, 1, "2027-03-15", "14:30"));
        server.insert("appointment", appointment(PHONE, 2, "2027-03-16", "10:00"));
        server.insert("appointment", appointment("0790000000", 1, "2027-03-17", "11:00"));
        RecyclerView list = openHistory();
        // The loading dialog must be dismissed once the rows arrive.
        assertFalse(((AppointmentListFragment) shown()).progress.isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        // Child 0 holds the first inserted row, so the list keeps the server's order.
        assertEquals("2027-03-14", ((TextView) list.getChildAt(0).findViewById(R.id.listDate)).getText().toString());

        // The second row is the approved 15th at 14:30, which the booked screen shows as 2:30 with
        // the afternoon suffix.
        list.getChildAt(1).performClick();
        idle();
        assertTrue(shown() instanceof BookedFragment);
        assertEquals("الاسم :Sara Haddad", text(R.id.bookedName));
        assertEquals("مارس 15", text(R.id.Bookeddate));
        assertEquals("2:30 م", text(R.id.Bookedtime));
        // The toolbar's saib button steps back one screen: first to the list, then home.
        click(MainActivity.toolbar, R.id.saib);
        assertTrue(shown() instanceof AppointmentListFragment);
        click(MainActivity.toolbar, R.id.saib);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void withNoServerTheDialogClosesAndTheListStaysEmpty() {
        // With the server down the request fails. The dialog must still close, and no adapter is
        // ever set, so getAdapter returns null.
        server.stop();
        openHistory();
        assertFalse(((AppointmentListFragment) shown()).progress.isShowing());
        assertEquals(null, ((RecyclerView) activity.findViewById(R.id.appointmentList)).getAdapter());
    }

    /**
     * Seeds one approved row on 2027-01-05 at the given time, opens the history and clicks the
     * first row. If a row was inserted before this one, the first row is that earlier one.
     */
    private void openBooked(String time) {
        server.insert("appointment", appointment(PHONE, 1, "2027-01-05", time));
        openHistory().getChildAt(0).performClick();
        idle();
    }

    @Test
    public void bookedScreenReadsTheTimeInTwelveHourForm() {
        storeProfile(7, PHONE);
        activity = launch();
        // 09:05 keeps its form with the morning suffix; 12:15 stays 12 with the afternoon suffix;
        // 23:45 becomes 23 - 12 = 11 with the afternoon suffix.
        String[][] cases = {{"09:05", "09:05 ص"}, {"12:15", "12:15 م"}, {"23:45", "11:45 م"}};
        for (String[] c : cases) {
            // BookedFragment reads the static MainActivity.appointment, so the test sets it
            // directly instead of going through the list; commitNow makes the fragment render
            // before the asserts.
            MainActivity.appointment = new AppointmentModel();
            MainActivity.appointment.setDate("2027-12-01");
            MainActivity.appointment.setTime(c[0]);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.putFragmentIn, new BookedFragment()).commitNow();
            assertEquals(c[1], text(R.id.Bookedtime));
            assertEquals("ديسمبر 01", text(R.id.Bookeddate));
        }
    }

    @Test
    public void bookingANewAppointmentPostsItAsPending() {
        storeProfile(7, PHONE);
        activity = launch();
        // DatePicker months are zero-based, so updateDate(2027, 0, 5) below picks 2027-01-05; hour
        // 9 and minute 30 are posted zero-padded as 09:30.
        click(shown().getView(), R.id.bookBtn);
        ((DatePicker) activity.findViewById(R.id.bookDate)).updateDate(2027, 0, 5);
        ((TimePicker) activity.findViewById(R.id.bookTime)).setCurrentHour(9);
        ((TimePicker) activity.findViewById(R.id.bookTime)).setCurrentMinute(30);
        ((EditText) activity.findViewById(R.id.bookReason)).setText("ألم في الضرس");
        click(activity.getWindow().getDecorView(), R.id.bookButton);

        List<Map<String, Object>> rows = server.rows("appointment");
        assertEquals(1, rows.size());
        assertEquals("2027-01-05", rows.get(0).get("Date"));
        assertEquals("09:30", rows.get(0).get("Time"));
        // A new booking is posted with status 0, pending; phone and name come from the stored
        // profile.
        assertEquals(0, rows.get(0).get("Status"));
        assertEquals(PHONE, rows.get(0).get("Phone"));
        assertEquals("Sara Haddad", rows.get(0).get("Name"));
        assertTrue(shown() instanceof AppointmentListFragment);
    }

    @Test
    public void anEmptyReasonSendsNothing() {
        storeProfile(7, PHONE);
        activity = launch();
        click(shown().getView(), R.id.bookBtn);
        // The reason field is left empty, so the fill_all toast shows and no row is posted.
        click(activity.getWindow().getDecorView(), R.id.bookButton);
        assertEquals(activity.getString(R.string.fill_all), ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("appointment").isEmpty());
    }

    @Test
    public void editingMovesTheBookedAppointment() {
        openBooked("09:30");
        click(activity.getWindow().getDecorView(), R.id.BookedEdit);
        DatePicker date = (DatePicker) activity.findViewById(R.id.bookDate);
        TimePicker time = (TimePicker) activity.findViewById(R.id.bookTime);
        // The edit form is prefilled from the booked row: day 5, hour 9 and the row's reason.
        assertEquals(5, date.getDayOfMonth());
        assertEquals(9, (int) time.getCurrentHour());
        assertEquals("check-up", ((EditText) activity.findViewById(R.id.bookReason)).getText().toString());
        date.updateDate(2027, 0, 6);
        time.setCurrentHour(16);
        time.setCurrentMinute(0);
        click(activity.getWindow().getDecorView(), R.id.bookButton);

        Map<String, Object> row = server.rows("appointment").get(0);
        assertEquals("2027-01-06", row.get("Date"));
        assertEquals("16:00", row.get("Time"));
        // The same row, at index 0, is moved to the 6th at 16:00 and keeps status 1.
        assertEquals(1, row.get("Status"));
    }

    @Test
    public void cancellingRemovesTheAppointmentFromTheHistory() {
        // Inserted before the approved row from openBooked, so this pending row is the first list
        // row and server row 0, and it is the one the booked screen shows and cancels.
        server.insert("appointment", appointment(PHONE, 0, "2027-01-07", "10:00"));
        openBooked("09:30");
        click(activity.getWindow().getDecorView(), R.id.Bookedcancel);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Answering no closes the dialog and leaves the status at 0.
        dialog.findViewById(R.id.cancelNo).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, server.rows("appointment").get(0).get("Status"));

        click(activity.getWindow().getDecorView(), R.id.Bookedcancel);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancelYes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Answering yes sets status 2 and returns to the list, which then holds only the remaining
        // approved row.
        assertEquals(2, server.rows("appointment").get(0).get("Status"));
        assertTrue(shown() instanceof AppointmentListFragment);
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.appointmentList)).getAdapter().getItemCount());
    }
}
