/*
 * Shows the user's appointment history. It opens a progress dialog and starts a background request
 * for appointment records filtered by the phone number saved in preferences. The response is
 * parsed into the appoint list, keeping only records with status 0 or 1. On success a new
 * AppointmentAdapter is built over that list and attached to the RecyclerView. The progress dialog
 * is created in onCreateView and shown in onActivityCreated, which the fragment lifecycle runs
 * later. The toolbar button swaps this screen for HomeFragment.
 */
package com.symevel.BookingFragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symevel.Adapters.AppointmentAdapter;
import com.symevel.Fragments.HomeFragment;
import com.symevel.MainActivity;
import com.symevel.Models.AppointmentModel;
import com.symevel.R;
import com.symevel.Utils.TransparentProgressDialog;

import dfapi.ApiException;
import dfapi.BaseAsyncRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentListFragment extends Fragment {

    RecyclerView mRecyclerView;

    public TransparentProgressDialog progress;

    private FetchAppointmentTask mTask;

    private AppointmentAdapter adapter;

    /**
     * Refilled by the task and passed to the adapter as the same object, so AppointmentAdapter's
     * static list is this list.
     */
    public ArrayList<AppointmentModel>appoint = new ArrayList<AppointmentModel>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_appointment_list, container, false);
        mRecyclerView = (RecyclerView)rootView.findViewById(R.id.appointmentList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Built here so onActivityCreated can show it and the task's onCompletion can dismiss it.
        progress = new TransparentProgressDialog(getActivity(), R.drawable.splash3_vectorized);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((TextView)MainActivity.toolbar.findViewById(R.id.toolbar_text)).setText(R.string.history);

        LinearLayout btn = (LinearLayout)MainActivity.toolbar.findViewById(R.id.saib);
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

        progress.show();

        // With no stored phone the empty default is used, so the filter becomes just "Phone=".
        mTask = new  FetchAppointmentTask(MainActivity.pref.getString("phone",""));
        mTask.execute((Void) null);

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public class FetchAppointmentTask extends BaseAsyncRequest {

        String phone;

        FetchAppointmentTask(String phone) {
            this.phone = phone;

        }

        @Override
        protected void doSetup() throws ApiException, JSONException {
            callerName = "FetchAppointmentTask";
            serviceName = "mysql/_table";
            endPoint = "appointment";
            verb = "GET";

            queryParams = new HashMap<String, String>();
            queryParams.put("filter", "Phone=" + phone);

            applicationApiKey = "YOUR_API_KEY";
            sessionToken = MainActivity.pref.getString("session", "12");
        }

        @Override
        protected void processResponse(String response) throws ApiException, JSONException {
            // Expects a JSON object whose "resource" array holds one object per appointment
            // record; a missing array throws JSONException out of this method.
            JSONObject o = new JSONObject(response);
            JSONArray tempRecord = o.getJSONArray("resource");

            // Clearing first makes a repeated response replace the list rather than append to it.
            appoint.clear();
            for (int i = 0; i < tempRecord.length(); ++i) {
                JSONObject jo = tempRecord.getJSONObject(i);
                AppointmentModel app = new AppointmentModel();

                // A missing or mistyped field throws inside this try, so only that record is
                // skipped, with a toast showing the exception, and the loop moves on to the next
                // record.
                try{
                    app.setId(jo.getInt("id"));
                    app.setPhone(jo.getString("Phone"));
                    app.setTime( jo.getString("Time"));
                    app.setDate(jo.getString("Date"));
                    app.setStatus(jo.getInt("Status"));
                    app.setName(jo.getString("Name"));
                    app.setReason(jo.getString("Reason"));
                    app.setEmail(jo.getString("Email"));
                    app.setArn(jo.getString("arn"));

                    // Only statuses 0 and 1 are listed; a record with status 2, for example, is
                    // parsed but dropped.
                    if(app.getStatus()== 1 || app.getStatus() == 0){
                        appoint.add(app);
                    }

                }catch (Exception e){
                    Toast.makeText(getActivity().getApplicationContext(),e.toString(),Toast.LENGTH_LONG).show();
                }


            }

        }

        @Override
        protected void onCompletion(boolean successful) {
            // Dismissed whether or not the request succeeded. On failure no adapter is set, so a
            // first load leaves the list empty.
            progress.dismiss();

            if (successful) {
                // A fresh adapter on each completion; its constructor also resets
                // AppointmentAdapter's static list and activity to this fragment's.
                adapter = new AppointmentAdapter(appoint,getActivity());
                mRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }


    }
}
