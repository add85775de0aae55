/*
 * Shows the signed-in user's name, phone, email, address and a padded id code. All values come
 * from the shared preferences, and the screen offers two ways back to HomeFragment. The views are
 * found in onCreateView and filled in onActivityCreated, so the second needs the first to have
 * run.
 */
package com.symevel.Fragments;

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

public class UserInfoFragment extends Fragment {

    private TextView name, phone, address, code, email;
    private Button done;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);

        name = (TextView) rootView.findViewById(R.id.infoName1);
        phone = (TextView) rootView.findViewById(R.id.infoPhone1);
        email = (TextView) rootView.findViewById(R.id.infoMail1);
        address = (TextView) rootView.findViewById(R.id.infoAddr1);
        code = (TextView) rootView.findViewById(R.id.infoCode1);
        done = (Button) rootView.findViewById(R.id.user_back);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((TextView) MainActivity.toolbar.findViewById(R.id.toolbar_text)).setText("عرض معلومات الحساب");
        // Same toolbar home button handling as the other fragments: it is made visible and returns
        // to a new HomeFragment.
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

        // First and last name are joined with one space, so a missing last name leaves a trailing
        // space.
        name.setText(MainActivity.pref.getString("fName", "") + " " + MainActivity.pref.getString("lName", ""));
        phone.setText(MainActivity.pref.getString("phone", ""));
        email.setText(MainActivity.pref.getString("username", " "));
        // The id is left-padded with zeros to five digits. For example, 42 gives "ID 00042" and a
        // missing id (0) gives "ID 00000". With five or more digits the loop does not run, e.g.
        // 123456 gives "ID 123456".
        String userId = String.valueOf(MainActivity.pref.getInt("userid", 0));
        int idLength = userId.length();
        String codeText = "ID ";
        for (int i = 0; i < 5 - idLength; i++) {
            codeText += "0";
        }

        codeText += userId;
        code.setText(codeText);
        address.setText(MainActivity.pref.getString("address", ""));


        // The done button does the same replacement as the toolbar button.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                HomeFragment homeFragment = new HomeFragment();
                transaction.replace(R.id.putFragmentIn, homeFragment, "HomeFragment");
                transaction.commit();
            }
        });
    }
}
