/*
 * Dialog with yes and no buttons. No closes it. Yes sends CancelTask, which patches the
 * appointment row and, on success, closes the dialog and reloads the appointment list in the
 * activity the dialog was built with.
 */
package com.symevel.Utils;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.symevel.BookingFragments.AppointmentListFragment;
import com.symevel.MainActivity;
import com.symevel.R;

import dfapi.ApiException;
import dfapi.BaseAsyncRequest;

import org.json.JSONException;

/**
 * Asks before cancelling MainActivity.appointment. A cancelled row keeps Status 2, which the
 * history does not list.
 */
public class CancelDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the fragment manager and the application context used after the request.
     */
    private AppCompatActivity activity;

    public CancelDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel);
        findViewById(R.id.cancelYes).setOnClickListener(this);
        findViewById(R.id.cancelNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancelYes) {
            // The dialog stays open while the request runs, and pressing yes again starts another
            // request.
            new CancelTask().execute();
        } else {
            dismiss();
        }
    }

    private class CancelTask extends BaseAsyncRequest {

        @Override
        protected void doSetup() throws ApiException {
            callerName = "CancelTask";
            serviceName = "mysql/_table";
            endPoint = "appointment";
            verb = "PATCH";
            // Only the Status column and the id are sent; MainActivity.appointment must be set
            // before yes is pressed.
            requestString = "{\"resource\":[ {\"id\":" + MainActivity.appointment.getId() + ",\"Status\":2}]}";
            applicationApiKey = "YOUR_API_KEY";
            sessionToken = MainActivity.pref.getString("session", "12");
        }

        @Override
        protected void processResponse(String response) throws ApiException, JSONException {
        }

        @Override
        protected void onCompletion(boolean success) {
            if (success) {
                // The list is rebuilt by a fresh fragment, so the cancelled row drops out.
                dismiss();
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.putFragmentIn, new AppointmentListFragment(), "AppointmentFragment");
                transaction.commit();
            } else {
                // The dialog stays open on failure, so yes can be tried again.
                Toast.makeText(activity.getApplicationContext(), R.string.retry, Toast.LENGTH_LONG).show();
            }
        }
    }
}
