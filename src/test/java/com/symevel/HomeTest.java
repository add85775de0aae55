/*
 * Tests MainActivity's start-up and home: the welcome screen that gives way to HomeFragment after
 * three seconds, the five-tab pager whose first tab depends on the isBack preference, the
 * registration form on the last tab, and the menu buttons. fillForm opens the form tab, fills the
 * fields in order and presses register. The registration tests then check the server's user rows
 * and the stored preferences.
 */
package com.symevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.EditText;

import com.symevel.BookingFragments.AppointmentListFragment;
import com.symevel.BookingFragments.BookingFragment;
import com.symevel.Fragments.HomeFragment;
import com.symevel.Fragments.SettingsFragment;
import com.symevel.Fragments.TaxiFragment;
import com.symevel.Fragments.UserInfoFragment;
import com.symevel.Fragments.WelcomeFragment;
import com.symevel.TabFragments.TabA;
import com.symevel.TabFragments.TabD;
import com.symevel.TabFragments.TabE;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.putFragmentIn);
    }

    @Test
    public void startShowsWelcomeThenHome() {
        // setup() runs create, start and resume; the welcome screen shows with the action bar
        // hidden until the delay passes.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof WelcomeFragment);
        assertTrue(!activity.getSupportActionBar().isShowing());
        // Advancing the looper clock by three seconds runs the delayed switch to HomeFragment.
        idle(Duration.ofSeconds(3));
        assertTrue(shown(activity) instanceof HomeFragment);
        assertTrue(activity.getSupportActionBar().isShowing());

        // Closed before the welcome screen's three seconds end: the app does not crash.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // Advancing past the delay runs the pending switch against the destroyed activity.
        idle(Duration.ofSeconds(3));
    }

    @Test
    public void pagerShowsTheTabsOrOnlyTheFormWhenBackIsSet() {
        MainActivity activity = launch();
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof TabA);
        assertTrue(adapter.getItem(3) instanceof TabD);
        assertTrue(adapter.getItem(4) instanceof TabE);
        // getItem(0) returns TabE right after this, with no rebuild, so the adapter reads isBack
        // on each getItem call.
        MainActivity.pref.edit().putBoolean("isBack", true).commit();
        assertTrue(adapter.getItem(0) instanceof TabE);
    }

    /**
     * Fills the first values.length fields in the order of ids; any field past that stays empty.
     */
    private static MainActivity fillForm(String... values) {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
        idle();
        int[] ids = {R.id.regFName, R.id.regLName, R.id.regPhone, R.id.regEmail, R.id.regAddress};
        for (int i = 0; i < values.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        click(activity.getWindow().getDecorView(), R.id.register);
        return activity;
    }

    @Test
    public void registeringStoresTheProfileAndShowsTheMenu() {
        MainActivity activity = fillForm("Sara", "Haddad", "0791234567", "sara@example.com", "Amman");
        List<Map<String, Object>> users = server.rows("user");
        assertEquals(1, users.size());
        assertEquals("0791234567", users.get(0).get("phone"));
        assertEquals("Sara", users.get(0).get("fName"));
        // The profile id and the email, under the key username, land in preferences, and the home
        // menu becomes visible.
        assertEquals(1, MainActivity.pref.getInt("userid", 0));
        assertEquals("sara@example.com", MainActivity.pref.getString("username", ""));
        assertEquals(View.VISIBLE, shown(activity).getView().findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void anEmptyFieldSendsNothing() {
        // Email and address stay empty, so the fill_all toast shows and no user row is posted.
        fillForm("Sara", "Haddad", "0791234567");
        assertEquals(activityString(R.string.fill_all), ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("user").isEmpty());
    }

    @Test
    public void aFailedRegistrationStoresNothing() {
        server.stop();
        fillForm("Sara", "Haddad", "0791234567", "sara@example.com", "Amman");
        assertEquals(activityString(R.string.retry), ShadowToast.getTextOfLatestToast());
        // A failed request shows the retry toast and leaves userid at its default 0.
        assertEquals(0, MainActivity.pref.getInt("userid", 0));
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        storeProfile(7, "0791234567");
        MainActivity activity = launch();
        // Buttons and screen classes pair by index; each press must show that exact class, and
        // saib must bring back HomeFragment before the next press.
        int[] buttons = {R.id.bookBtn, R.id.historyBtn, R.id.taxiBtn, R.id.accountBtn, R.id.settingsBtn};
        Class<?>[] screens = {BookingFragment.class, AppointmentListFragment.class, TaxiFragment.class,
                UserInfoFragment.class, SettingsFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            click(shown(activity).getView(), buttons[i]);
            assertEquals(screens[i], shown(activity).getClass());
            click(MainActivity.toolbar, R.id.saib);
            assertTrue(shown(activity) instanceof HomeFragment);
        }
    }

    /**
     * Reads a string from the application's resources, so no activity reference is needed.
     */
    private static String activityString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
