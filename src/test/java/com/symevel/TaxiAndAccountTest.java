/*
 * Tests the taxi screen's two buttons and the account screen, each reached from the home menu by
 * open with profile id 42. The first taxi button starts the launcher activity of an app registered
 * with the package manager shadow. The second button's app is not registered, so it falls back to
 * a VIEW intent for its store page. The account screen shows the stored profile and returns home
 * through user_back.
 */
package com.symevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.symevel.Fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaxiAndAccountTest extends AppTestBase {

    private MainActivity open(int button) {
        storeProfile(42, "0791234567");
        MainActivity activity = launch();
        click(activity.findViewById(R.id.menu), button);
        return activity;
    }

    @Test
    public void taxiOpensTheInstalledAppOrElseItsStorePage() {
        MainActivity activity = open(R.id.taxiBtn);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.ubercab");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.ubercab";
        info.activityInfo.name = "com.ubercab.Main";
        // Registering a launcher ResolveInfo for the package makes it look installed, so the
        // button can start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, info);

        click(activity.getWindow().getDecorView(), R.id.uber);
        assertEquals("com.ubercab", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        click(activity.getWindow().getDecorView(), R.id.easy);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.careem.acma", store.getDataString());
    }

    @Test
    public void accountShowsTheStoredProfile() {
        MainActivity activity = open(R.id.accountBtn);
        assertEquals("Sara Haddad", ((TextView) activity.findViewById(R.id.infoName1)).getText().toString());
        assertEquals("0791234567", ((TextView) activity.findViewById(R.id.infoPhone1)).getText().toString());
        assertEquals("sara@example.com", ((TextView) activity.findViewById(R.id.infoMail1)).getText().toString());
        assertEquals("Amman", ((TextView) activity.findViewById(R.id.infoAddr1)).getText().toString());
        // The profile id 42 is zero-padded to five digits.
        assertEquals("ID 00042", ((TextView) activity.findViewById(R.id.infoCode1)).getText().toString());
        click(activity.getWindow().getDecorView(), R.id.user_back);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.putFragmentIn) instanceof HomeFragment);
    }
}
