package com.symevel.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symevel.MainActivity;
import com.symevel.R;

public class WelcomeFragment extends Fragment {

    Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_welcome, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The welcome screen stays for 3 seconds before HomeFragment replaces it.
        MainActivity.isDirect = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A fragment detached in the meantime (the activity rotated or closed) has no
                    // activity left to finish or move on.
                    if (getActivity() == null) {
                        return;
                    }
                    // onStop sets the handler to null, so if the screen was left before the delay
                    // ended, the activity is finished instead of moving on to HomeFragment.
                    if (handler == null) {
                        getActivity().finish();
                    } else {
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        HomeFragment homeFragment = new HomeFragment();
                        transaction.replace(R.id.putFragmentIn, homeFragment, "HomeFragment");
                        transaction.commit();
                    }
                }
            }, 3000);
    }
    @Override
    public void onStop() {
        super.onStop();
            // Clearing the handler is the signal the delayed task checks; the posted Runnable
            // itself is not removed, and does nothing once the fragment is detached.
            if (handler != null) {
                handler = null;
            }
    }
}
