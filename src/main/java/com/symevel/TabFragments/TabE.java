/*
 * Collects name, phone, email and address, posts them as a new user row, and saves the returned id
 * with the entered values to the "MyPrefs" preferences. register checks the fields and fills the
 * one UserModel. RegisterTask sends that model and stores the profile from the reply. Its
 * onCompletion then moves to HomeFragment, which shows the menu once a non-zero userid is stored.
 */
package com.symevel.TabFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.symevel.Fragments.HomeFragment;
import com.symevel.MainActivity;
import com.symevel.Models.UserModel;
import com.symevel.R;

import dfapi.ApiException;
import dfapi.ApiInvoker;
import dfapi.BaseAsyncRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration form, the last intro page. The user row that the server creates becomes the
 * stored profile that the other screens read.
 */
public class TabE extends Fragment {

    private EditText fName, lName, phone, email, address;
    /**
     * One model per fragment; each press of register overwrites its fields before sending.
     */
    private UserModel userModel = new UserModel();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab_e, container, false);
        fName = (EditText) rootView.findViewById(R.id.regFName);
        lName = (EditText) rootView.findViewById(R.id.regLName);
        phone = (EditText) rootView.findViewById(R.id.regPhone);
        email = (EditText) rootView.findViewById(R.id.regEmail);
        address = (EditText) rootView.findViewById(R.id.regAddress);
        rootView.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                register();
            }
        });
        return rootView;
    }

    void register() {
        EditText[] fields = {fName, lName, phone, email, address};
        for (EditText field : fields) {
            // Every field is required: spaces alone count as blank, and the first blank field
            // shows the toast and stops the press.
            if (field.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), R.string.fill_all, Toast.LENGTH_LONG).show();
                return;
            }
        }
        userModel.setfName(fName.getText().toString().trim());
        userModel.setlName(lName.getText().toString().trim());
        userModel.setPhone(phone.getText().toString().trim());
        userModel.setEmail(email.getText().toString().trim());
        userModel.setAddress(address.getText().toString().trim());
        // Both switches of the settings screen show as on until the user turns them off.
        userModel.setNews(1);
        userModel.setReminder(1);
        new RegisterTask().execute();
    }

    private class RegisterTask extends BaseAsyncRequest {

        @Override
        protected void doSetup() throws ApiException {
            callerName = "RegisterTask";
            serviceName = "mysql/_table";
            endPoint = "user";
            verb = "POST";
            // The serialized model is wrapped in a "resource" array; news and reminder are 1, so
            // both columns are sent.
            requestString = "{\"resource\":[ " + ApiInvoker.serialize(userModel) + "]}";
            applicationApiKey = "YOUR_API_KEY";
            sessionToken = MainActivity.pref.getString("session", "12");
        }

        @Override
        protected void processResponse(String response) throws ApiException, JSONException {
            // Takes the id of the first created row, so {"resource":[{"id":42}]} gives 42; a reply
            // without it throws JSONException.
            int id = new JSONObject(response).getJSONArray("resource").getJSONObject(0).getInt("id");
            // Stored under the keys that other screens read: BookingFragment takes the phone, the
            // names and the email from "username", and HomeFragment checks "userid".
            MainActivity.pref.edit()
                    .putString("fName", userModel.getfName())
                    .putString("lName", userModel.getlName())
                    .putString("phone", userModel.getPhone())
                    .putString("username", userModel.getEmail())
                    .putString("address", userModel.getAddress())
                    .putInt("userid", id)
                    .commit();
        }

        @Override
        protected void onCompletion(boolean success) {
            if (success) {
                // HomeFragment now finds the stored userid and shows the menu instead of the
                // pager.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.putFragmentIn, new HomeFragment(), "HomeFragment");
                transaction.commit();
            } else {
                // The form keeps its values, so register can be pressed again.
                Toast.makeText(getActivity().getApplicationContext(), R.string.retry, Toast.LENGTH_LONG).show();
            }
        }
    }
}
