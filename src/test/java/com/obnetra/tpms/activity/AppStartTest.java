/*
 * Checks how the app opens on a Bluetooth LE phone that already has location permission. The first
 * test follows the launch path. The launcher intent must resolve to WelcomeActivity first. Its
 * button must start MainActivity, and with no vehicle stored MainActivity must show the empty
 * state. The second test only builds MainActivity2, MainActivity3 and TestActivity through their
 * whole startup and checks that each gets a window.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.obnetra.tpms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs before each test. It reports the Bluetooth LE feature and grants both location
     * permissions, so the screens do not stop at a missing-hardware or permission step.
     */
    @Before
    public void phoneWithBluetoothLe() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void launcherOpensTheWelcomeScreenWhoseButtonEntersTheEmptyMonitor() {
        // The intent is limited to this package, so only the app's own launcher entries are
        // returned; get(0) takes the first of them.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertEquals(WelcomeActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setupActivity runs create, start and resume. A click does not open the next screen here;
        // the shadow only records the intent, and the test reads it back below.
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        welcome.findViewById(R.id.btn_main).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the recorded intent, so it sees the same extras the button
        // sent. The database is empty, so the no-vehicle layout is visible and the tyre panel is
        // gone.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_motor).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frame_tire_data).getVisibility());
    }

    @Test
    public void exportedEntriesStart() {
        // This only checks that startup completes. If any of these screens throws during create,
        // start or resume, setup() fails the test.
        for (Class<? extends Activity> entry : List.of(MainActivity2.class, MainActivity3.class, TestActivity.class)) {
            assertNotNull(Robolectric.buildActivity(entry).setup().get().getWindow().getDecorView());
        }
    }
}
