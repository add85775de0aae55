/*
 * Supplies one of five tab fragments for each pager position, with the page count fixed at
 * construction. A stored preference flag can force every page to show the fifth tab instead.
 */
package com.symevel.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.symevel.MainActivity;
import com.symevel.TabFragments.TabA;
import com.symevel.TabFragments.TabB;
import com.symevel.TabFragments.TabC;
import com.symevel.TabFragments.TabD;
import com.symevel.TabFragments.TabE;

public class MyPagerAdapter extends FragmentPagerAdapter{

    int mNumOfTabs;

    public MyPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 4 map to a tab and anything else returns null. So a NumOfTabs above
        // five makes getItem return null for the extra pages.
        int checker = position;
        // When "isBack" is set, every page shows the last tab
        if(MainActivity.pref.getBoolean("isBack", false)){
            checker = 4;
        }

        switch (checker) {
            case 0:
                return new TabA();
            case 1:
                return new TabB();
            case 2:
                return new TabC();
            case 3:
                return new TabD();
            case 4:
                return new TabE();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
