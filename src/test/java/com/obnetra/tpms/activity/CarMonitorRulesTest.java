/*
 * Covers two MainActivity3 edge cases with FreeGo bikes fed through a created
 * BeaconBluetoothService. The first test makes the rear sensor look silent for ten minutes and
 * checks the lost-sensor state. It then checks that the state clears when the sensor reports, and
 * that switching to the car works while an alert is queued with voice off. The second test deletes
 * a vehicle in the drawer's edit mode and picks another bike. It checks that the new bike's first
 * front reading is not judged against the pressure the previous bike reported.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.host.FreeGoSensors;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.util.ToastUtils;

import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CarMonitorRulesTest {
    private final TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();

    /**
     * Grants only fine location, unlike the other tests here. The static singletons are set to
     * null so this test's database, beacon manager and toast are built fresh.
     */
    @Before
    public void phoneWithBluetoothLe() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
    }

    /**
     * Searches depth first from the given view and clicks the first TextView whose text matches
     * exactly. It returns true only if the view it finds reports the click as handled; it returns
     * false when no view matches.
     */
    private static boolean tapText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSilentRearSensorShowsLostThenRecoversAndSwitchingWithUnplayedAlertsWorks() {
        MotorDetialDao motors = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
        motors.insertOrReplace(new MotorDetial("0000000000BB", 3, "Bike", "FreeGo", "61A2B", "61A2C",
                240, .25f, .25f, 240, .25f, .25f, 80));
        motors.insertOrReplace(new MotorDetial("AABBCCDDEEFF", 4, "Family car", "G1",
                "11111111", "22222222", "33333333", "44444444", 240, .25f, .25f, 240, .25f, .25f, 80));
        app.setSelectedMotorId("0000000000BB");
        // With voice alarms off, the low-pressure alert below is queued but not played.
        app.setVoiceAlarmOn(false);

        ActivityController<MainActivity3> controller = Robolectric.buildActivity(MainActivity3.class).setup();
        MainActivity3 screen = controller.get();
        ServiceController<BeaconBluetoothService> beacons = Robolectric.buildService(BeaconBluetoothService.class).create();
        FreeGoSensors.advertise(app, "61A2B", 150, 25, false); // front low: an alert queued, voice off
        // The rear sensor has been silent for 10 minutes (the screen measures wall-clock time).
        ReflectionHelpers.setField(screen, "rearTime", System.currentTimeMillis() - 10 * 60 * 1000L);
        // Advancing the looper ten minutes runs the screen's periodic silence check. That check
        // compares rearTime, set just above, with wall-clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        ImageView rearTyre = screen.findViewById(R.id.iv_tyre_rear);
        assertEquals("---", ((TextView) screen.findViewById(R.id.tv_press_rear)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_sensor_error_rear).getVisibility());
        assertEquals(R.mipmap.icon_tyre_rear_error, shadowOf(rearTyre.getBackground()).getCreatedFromResId());

        // A reading from the rear sensor ends the lost state: the tyre background goes back to the
        // normal image and no error drawable is left on top.
        FreeGoSensors.advertise(app, "61A2C", 240, 25, false);
        assertEquals(R.mipmap.icon_tyre_rear_normal, shadowOf(rearTyre.getBackground()).getCreatedFromResId());
        assertNull(rearTyre.getDrawable());

        ((ListView) screen.findViewById(R.id.ll_motor)).performItemClick(null, 1, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.carrealtimeId).getVisibility());

        controller.destroy();
        beacons.destroy();
    }

    @Test
    public void aVehicleDeletedInTheDrawerStaysGoneAndTheNextBikeIsNotJudgedByTheLastOnesPressures() {
        MotorDetialDao motors = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
        motors.insertOrReplace(new MotorDetial("0000000000BB", 3, "Bike", "FreeGo", "61A2B", "61A2C",
                240, .25f, .25f, 240, .25f, .25f, 80));
        motors.insertOrReplace(new MotorDetial("0000000000CC", 3, "Scooter", "FreeGo", "61B2B", "61B2C",
                240, .25f, .25f, 240, .25f, .25f, 80));
        motors.insertOrReplace(new MotorDetial("AABBCCDDEEFF", 4, "Family car", "G1",
                "11111111", "22222222", "33333333", "44444444", 240, .25f, .25f, 240, .25f, .25f, 80));
        app.setSelectedMotorId("0000000000BB");
        app.setPressureUnit("KPA");

        ActivityController<MainActivity3> controller = Robolectric.buildActivity(MainActivity3.class).setup();
        MainActivity3 screen = controller.get();
        ServiceController<BeaconBluetoothService> beacons = Robolectric.buildService(BeaconBluetoothService.class).create();
        // This 290 kPa front reading belongs to the first bike. If it were kept as the fast-leak
        // reference, it would affect the next bike.
        FreeGoSensors.advertise(app, "61A2B", 290, 25, false);
        ListView drawer = screen.findViewById(R.id.ll_motor);
        // In edit mode a drawer tap opens the delete dialog. Position 2 is removed, and tapping
        // edit again leaves edit mode so that the tap on position 1 selects the scooter.
        screen.findViewById(R.id.tv_edit).performClick();
        drawer.performItemClick(null, 2, 2);
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.dialog_delete_device_delete));
        screen.findViewById(R.id.tv_edit).performClick();
        drawer.performItemClick(null, 1, 1);
        assertEquals("Scooter", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, drawer.getAdapter().getCount());

        // The 15 s fast-leak snapshot is taken before the scooter's front sensor first reports.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Had the old 290 kPa reading been the snapshot, 250 would be a 40 kPa drop, past the 30
        // kPa fast-leak threshold. With no snapshot for the scooter, 250 is within 180–300 and
        // shows no warning.
        FreeGoSensors.advertise(app, "61B2B", 250, 25, false);
        assertEquals("250", ((TextView) screen.findViewById(R.id.tv_press_front)).getText().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_tyre_error_msg_front).getVisibility());

        controller.destroy();
        beacons.destroy();
    }
}
