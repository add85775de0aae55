package com.symevel;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: launches MainActivity under Robolectric against the DreamFactory
 * stand-in and prints the screen that shows after the welcome. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch extends AppTestBase {

    /**
     * Prints the toolbar title and a dump of the fragment container.
     */
    @Test
    public void start() {
        MainActivity activity = launch();
        System.out.println("== " + ((TextView) MainActivity.toolbar.findViewById(R.id.toolbar_text)).getText() + " ==");
        System.out.print(screen(activity.findViewById(R.id.putFragmentIn)));
    }
}
