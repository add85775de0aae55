/*
 * Landing screen that chooses between the intro pager and the main menu by whether a user id is
 * stored, then routes menu presses to the other screens. onActivityCreated resets the shared
 * toolbar to the app title and hides its button, then shows one of two parts of the layout.
 * onClick builds the target fragment and puts it in the activity's main container.
 */
package com.symevel.Fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevel.Adapters.MyPagerAdapter;
import com.symevel.BookingFragments.AppointmentListFragment;
import com.symevel.BookingFragments.BookingFragment;
import com.symevel.MainActivity;
import com.symevel.R;

public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept from onCreateView so that onActivityCreated can reach the views.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((TextView) MainActivity.toolbar.findViewById(R.id.toolbar_text)).setText(R.string.app_name);
        // Hidden here because this screen is where that button leads.
        MainActivity.toolbar.findViewById(R.id.saib).setVisibility(View.GONE);

        // Until TabE stores a profile, the intro pages and the registration form are shown in
        // place of the menu.
        if (MainActivity.pref.getInt("userid", 0) == 0) {
            ViewPager pager = (ViewPager) rootView.findViewById(R.id.pager);
            // The child fragment manager is used because the pages are fragments nested in this
            // one.
            pager.setAdapter(new MyPagerAdapter(getChildFragmentManager(), 5));
            pager.setVisibility(View.VISIBLE);
        } else {
            // All five buttons share this fragment's onClick.
            rootView.findViewById(R.id.menu).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bookBtn).setOnClickListener(this);
            rootView.findViewById(R.id.historyBtn).setOnClickListener(this);
            rootView.findViewById(R.id.taxiBtn).setOnClickListener(this);
            rootView.findViewById(R.id.accountBtn).setOnClickListener(this);
            rootView.findViewById(R.id.settingsBtn).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        Fragment fragment;
        // Any id other than the first four, including settingsBtn, falls to the final branch and
        // opens SettingsFragment.
        if (view.getId() == R.id.bookBtn) {
            // Cleared so that BookingFragment opens blank instead of loading
            // MainActivity.appointment.
            MainActivity.editTask = false;
            fragment = new BookingFragment();
        } else if (view.getId() == R.id.historyBtn) {
            fragment = new AppointmentListFragment();
        } else if (view.getId() == R.id.taxiBtn) {
            fragment = new TaxiFragment();
        } else if (view.getId() == R.id.accountBtn) {
            fragment = new UserInfoFragment();
        } else {
            fragment = new SettingsFragment();
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The tag is the class's simple name, for example "BookingFragment". Replace drops the
        // current screen without adding a back stack entry.
        transaction.replace(R.id.putFragmentIn, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
    }
}
