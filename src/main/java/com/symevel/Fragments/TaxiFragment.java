/*
 * Shows two tappable layouts that open a ride app. If the app is not installed, each opens the
 * app's store page in a browser or store handler. onActivityCreated also sets the toolbar title
 * and a home button that returns to HomeFragment.
 */
package com.symevel.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symevel.MainActivity;
import com.symevel.R;

public class TaxiFragment extends Fragment {

    private View rootView;
    /**
     * Reused by both listeners and overwritten on each tap with the launch intent for the chosen
     * package.
     */
    private Intent intent = new Intent();
    private LinearLayout uber, careem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recover, container, false);
        uber = (LinearLayout) rootView.findViewById(R.id.uber);
        // The second layout is found under the id "easy".
        careem = (LinearLayout) rootView.findViewById(R.id.easy);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((TextView) MainActivity.toolbar.findViewById(R.id.toolbar_text)).setText(R.string.taxi);
        // Shows the shared toolbar button and replaces its listener, so it always returns to a
        // fresh HomeFragment without a back-stack entry.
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

        uber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity, which selects the store-page branch.
                intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.ubercab");
                if (intent == null) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab&hl=en");
                    // A new local intent carries the store link, and the field stays null until
                    // the next tap.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else
                    startActivity(intent);
            }
        });

        careem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same lookup as above for the second package; only the package name and store
                // link differ.
                intent = getActivity().getPackageManager().getLaunchIntentForPackage("com.careem.acma");
                if (intent == null) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.careem.acma");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else
                    startActivity(intent);
            }
        });
    }
}
