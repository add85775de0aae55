/*
 * Fourth intro page: TabA's layout showing the tab_d text.
 */
package com.symevel.TabFragments;

import com.symevel.R;

public class TabD extends TabA {

    @Override
    protected int text() {
        return R.string.tab_d;
    }
}
