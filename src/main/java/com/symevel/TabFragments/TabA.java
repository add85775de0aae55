package com.symevel.TabFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symevel.R;

/**
 * First intro page. TabB to TabD show the same layout with their own line of text.
 */
public class TabA extends Fragment {

    /**
     * Subclasses override only this, so all intro pages share one layout.
     */
    protected int text() {
        return R.string.tab_a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tab, container, false);
        ((TextView) rootView.findViewById(R.id.tabText)).setText(text());
        return rootView;
    }
}
