/*
 * Exercises MainActivity and MainActivity2 with FreeGo sensor adverts sent through a
 * BeaconBluetoothService that setup creates and lists as running, so the screens attach to it
 * instead of starting their own. Each test stores bikes, opens a screen through open(), which
 * keeps its controller for teardown, and then sends readings with sensor(). The tests read the
 * screen's text and icons, the clips queued on its voice player, and the vibration pattern. Looper
 * idling drives the timed checks, and the drawer tests work the list and the delete dialog.
 * Teardown destroys the screen before the service.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.bean.UnitChangeEvent;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.host.FreeGoSensors;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.util.PrefsUtils;

import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The live two-wheel monitor (MainActivity, MainActivity2) fed by FreeGo sensors. */
@RunWith(RobolectricTestRunner.class)
// The screens' 10-minute silence check reads System.currentTimeMillis: instrumenting them lets it
// follow the test clock.
@Config(instrumentedPackages = "com.obnetra.tpms.activity")
public class MotorMonitorTest {
    /**
     * Two sensor ids used by the default bike. The other tests use other ids to stand for sensors
     * of other bikes.
     */
    private static final String FRONT = "61A2B";
    private static final String REAR = "61C3D";

    private Application app;
    private ServiceController<BeaconBluetoothService> service;
    private ActivityController<? extends Activity> screen;

    /**
     * Creates the sensor service once per test and makes it the only running service the
     * ActivityManager reports. assertSensorServiceNotStartedAgain relies on this. The media
     * provider gives every clip a 300 ms duration, so the voice player can load any clip name.
     */
    @Before
    public void phoneWithSensors() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        service = Robolectric.buildService(BeaconBluetoothService.class).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BeaconBluetoothService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
    }

    /**
     * The screen is destroyed first, so its unregistering runs while the service still exists. It
     * is null when no screen was opened or when a test already destroyed it.
     */
    @After
    public void stopAll() {
        if (screen != null) {
            screen.destroy();
        }
        service.destroy();
    }

    private static MotorDetialDao motors() {
        return DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
    }

    /** A motorbike as the add flow saves it: 240 kPa ±25 % on both tyres, 70 °C maximum. */
    private static void saveMotorbike(String sn, String name, String front, String rear) {
        // The type code 3 and the "FreeGo" kind match the bikes stored in the other tests, and the
        // same tyre limit arguments give 300 high and 180 low.
        motors().insertOrReplace(new MotorDetial(sn, 3, name, "FreeGo", front, rear, 240, .25f, .25f, 240, .25f, .25f, 70));
    }

    /**
     * Runs create, start and resume, and keeps the controller in the screen field so that stopAll
     * destroys it.
     */
    private <T extends Activity> T open(Class<T> screenClass) {
        ActivityController<T> controller = Robolectric.buildActivity(screenClass).setup();
        screen = controller;
        return controller.get();
    }

    /**
     * Adverts go through the created service's context, so they reach the screen the same way live
     * scans would.
     */
    private void sensor(String id, int kpa, int celsius, boolean lowBattery) {
        FreeGoSensors.advertise(service.get(), id, kpa, celsius, lowBattery);
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** One second of screen frames, which is what moves the drawer. */
    private static void drawFrames(Activity screen) {
        View root = screen.getWindow().getDecorView();
        // The bitmap is sized to the laid-out decor view. Each 16 ms step runs due animation work
        // and then draws a frame, 60 times in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idle(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The clips last handed to the screen's player. */
    private static List<String> clips(Activity screen, String playerField) {
        // Reads two private fields by reflection: the screen's player, then its playlist. Renaming
        // either field breaks these assertions.
        Object player = ReflectionHelpers.getField(screen, playerField);
        List<String> playlist = ReflectionHelpers.getField(player, "playlist");
        // The copy keeps the returned list from changing when the player next replaces or empties
        // its playlist. Null means nothing has been handed to the player yet.
        return playlist == null ? null : new ArrayList<>(playlist);
    }

    private static List<String> clips(Activity screen) {
        return clips(screen, "voicePlayer");
    }

    private static long[] vibration() {
        // Returns the last pattern given to the vibrator shadow, or null after
        // ShadowVibrator.reset() when nothing has vibrated since.
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    private static boolean tapText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen finds the running sensor service and does not start a second one. */
    private void assertSensorServiceNotStartedAgain() {
        // Drains every start request recorded so far and fails if any of them targets the beacon
        // service.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            assertFalse(started.getComponent().getClassName().equals(BeaconBluetoothService.class.getName()));
        }
    }

    @Test
    public void savedMotorbikeShowsItsSensorsReadingsAndWarns() {
        // With no unit stored, pressure shows in PSI: 240 kPa × 0.145 ≈ 34.8, shown as "35".
        saveMotorbike("M1", "My bike", FRONT, REAR);
        MainActivity main = open(MainActivity.class);
        assertEquals("My bike", text(main, R.id.tv_title));

        sensor(FRONT, 240, 25, false);
        assertEquals("35", text(main, R.id.tv_press_front));
        assertEquals("PSI", text(main, R.id.tv_press_unit_front));
        assertEquals("25", text(main, R.id.tv_temp_front));
        assertFalse(shown(main, R.id.iv_electric_low_front));
        assertFalse(shown(main, R.id.tv_tyre_error_msg_front));
        assertFalse(shown(main, R.id.tv_close_voice));

        // 75 °C is above the bike's 70 °C maximum, so the rear tyre is marked hot, the rear clip
        // is queued and the phone vibrates.
        sensor(REAR, 250, 75, false);
        assertEquals("75", text(main, R.id.tv_temp_rear));
        assertTrue(shown(main, R.id.iv_temp_error_rear));
        assertEquals(main.getString(R.string.tyre_error_type_temp_high), text(main, R.id.tv_tyre_error_msg_rear));
        assertEquals(List.of("RTemperHighEN.ogg"), clips(main));
        assertArrayEquals(new long[]{500, 500, 1000, 500}, vibration());
        assertEquals(main.getString(R.string.show_status_tip_close_voice), text(main, R.id.tv_close_voice));

        // A tap on the tyre panel mutes alerts, and the hint switches to the unmute text.
        main.findViewById(R.id.frame_tire_data).performClick();
        assertEquals(main.getString(R.string.show_status_tip_open_voice), text(main, R.id.tv_close_voice));

        assertSensorServiceNotStartedAgain();
        screen.destroy();
        screen = null;
        // Destroying the screen must unregister it from the default EventBus, or unit events would
        // still reach the dead screen.
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void eachPressureTemperatureAndBatteryWarningShowsAndQueuesItsClip() {
        saveMotorbike("M1", "My bike", FRONT, REAR);
        MainActivity main = open(MainActivity.class);
        // Limits: high at 300 kPa and more, low at 180 and less, super-low at 100 and less.
        Object[][] readings = {
                {180, 25, false, R.string.tyre_error_type_press_low, "FPerLowEN.ogg"},
                {100, 25, false, R.string.tyre_error_type_press_suplow, "FPerSupLowEN.ogg"},
                {300, 25, false, R.string.tyre_error_type_press_high, "FPerHighEN.ogg"},
                {240, 70, false, R.string.tyre_error_type_temp_high, "FTemperHighEN.ogg"},
                {240, 0, true, R.string.tyre_error_type_power_low, "FElectricLowEN.ogg"},
        };
        // Each reading replaces the playlist, so each step's clip is the only entry. The
        // one-second idle runs any follow-up work before the next reading.
        for (Object[] reading : readings) {
            sensor(FRONT, (int) reading[0], (int) reading[1], (boolean) reading[2]);
            assertEquals(main.getString((int) reading[3]), text(main, R.id.tv_tyre_error_msg_front));
            assertTrue(shown(main, R.id.tv_tyre_error_msg_front));
            assertEquals(List.of((String) reading[4]), clips(main));
            idle(Duration.ofSeconds(1));
        }
        // The battery icon stays on after the low-battery reading, and no pressure icon remains at
        // that point.
        assertTrue(shown(main, R.id.iv_electric_low_front));
        assertFalse(shown(main, R.id.iv_tire_error_front));

        // A normal 240 kPa, 25 °C reading with good battery clears the message, the battery icon
        // and the mute hint together.
        sensor(FRONT, 240, 25, false);
        assertFalse(shown(main, R.id.tv_tyre_error_msg_front));
        assertFalse(shown(main, R.id.iv_electric_low_front));
        assertFalse(shown(main, R.id.tv_close_voice));

        // A drop of 30 kPa or more below the pressure taken 15 s before is a fast leak.
        idle(Duration.ofSeconds(15));
        // The snapshot taken 15 s after the 240 kPa reading holds 240. 210 is 30 kPa lower, which
        // counts as a fast leak even though 210 is above the 180 low limit.
        sensor(FRONT, 210, 25, false);
        assertEquals(main.getString(R.string.tyre_error_type_press_fast), text(main, R.id.tv_tyre_error_msg_front));
        assertTrue(shown(main, R.id.iv_tire_error_front));
        assertEquals(List.of("FPerFastLowEN.ogg"), clips(main));
    }

    @Test
    public void aSensorSilentForTenMinutesShowsTheSensorError() {
        saveMotorbike("M1", "My bike", FRONT, REAR);
        MainActivity main = open(MainActivity.class);
        // The first reading starts the check that runs every 10 minutes.
        sensor(REAR, 240, 25, false);
        sensor(FRONT, 240, 25, false);
        // The rear sensor last reported 10 minutes ago and the front sensor 5 minutes ago. So at
        // the 10-minute check only the rear counts as silent, shows "---" and queues its
        // connect-fail clip.
        idle(Duration.ofMinutes(5));
        sensor(FRONT, 240, 25, false);
        idle(Duration.ofMinutes(5));

        assertEquals("---", text(main, R.id.tv_press_rear));
        assertTrue(shown(main, R.id.iv_sensor_error_rear));
        assertEquals(main.getString(R.string.tyre_error_type_sensor_error), text(main, R.id.tv_tyre_error_msg_rear));
        assertEquals(List.of("RConnectFailEN.ogg"), clips(main));
        assertEquals("35", text(main, R.id.tv_press_front));
        assertFalse(shown(main, R.id.iv_sensor_error_front));
    }

    @Test
    public void valuesFollowTheChosenUnitsAndUnitChanges() {
        saveMotorbike("M1", "My bike", FRONT, REAR);
        TpmsApplication settings = (TpmsApplication) app;
        settings.setPressureUnit("BAR");
        settings.setTempUnit("°F");
        MainActivity main = open(MainActivity.class);
        sensor(FRONT, 240, 25, false);
        // 240 kPa = 2.4 bar and 25 °C × 9/5 + 32 = 77 °F.
        assertEquals("2.4", text(main, R.id.tv_press_front));
        assertEquals("BAR", text(main, R.id.tv_press_unit_front));
        assertEquals("77", text(main, R.id.tv_temp_front));
        assertEquals("°F", text(main, R.id.tv_front_temp_unit));

        // As the settings screen does: store the unit, then tell the screens.
        settings.setPressureUnit("KPA");
        settings.setTempUnit("°C");
        EventBus.getDefault().post(new UnitChangeEvent("°C", "KPA"));
        // The event redraws the last readings in the new units without a new advert, so the front
        // shows 240 and 25 again. Both tyres' unit labels change.
        assertEquals("240", text(main, R.id.tv_press_front));
        assertEquals("KPA", text(main, R.id.tv_press_unit_rear));
        assertEquals("25", text(main, R.id.tv_temp_front));
        assertEquals("°C", text(main, R.id.tv_temp_unit_rear));
        sensor(REAR, 250, 30, false);
        assertEquals("250", text(main, R.id.tv_press_rear));
        assertEquals("30", text(main, R.id.tv_temp_rear));
    }

    @Test
    public void clipsFollowTheLanguageAndVoiceSettingsAndATapMutes() {
        saveMotorbike("M1", "My bike", FRONT, REAR);
        // The stored language picks the clip set: with "ja_JP" each clip name ends in JA instead
        // of EN.
        PrefsUtils.putString(app, "APP_LANGUAGE", "ja_JP");
        MainActivity main = open(MainActivity.class);
        sensor(FRONT, 180, 25, false);
        assertEquals(List.of("FPerLowJA.ogg"), clips(main));
        idle(Duration.ofSeconds(1));

        // Muted: the warning still shows, but nothing new is played and the phone keeps still.
        main.findViewById(R.id.frame_tire_data).performClick();
        // Resetting the vibrator shadow clears the old pattern, so a null pattern afterwards shows
        // that muting stopped any new vibration.
        ShadowVibrator.reset();
        // 100 kPa is super-low, so the rear message shows. The playlist still holds only the
        // earlier front clip, which shows that nothing new was queued while muted.
        sensor(REAR, 100, 25, false);
        assertTrue(shown(main, R.id.tv_tyre_error_msg_rear));
        assertEquals(List.of("FPerLowJA.ogg"), clips(main));
        assertNull(vibration());

        // Unmuted, with the per-warning clips switched off: the one default clip plays.
        main.findViewById(R.id.frame_tire_data).performClick();
        ((TpmsApplication) app).setSmartVoice(false);
        // The screen picks up the smart-voice setting again on this pause and resume. Without that
        // cycle the per-warning clip would still be chosen.
        screen.pause().resume();
        sensor(REAR, 100, 25, false);
        assertEquals(List.of("Bugoo speed.ogg"), clips(main));
    }

    @Test
    public void theDrawerSelectsAndDeletesVehicles() {
        saveMotorbike("A", "Scooter", FRONT, REAR);
        saveMotorbike("B", "Racer", "62222", "63333");
        saveMotorbike("C", "Tourer", "64444", "65555");
        MainActivity main = open(MainActivity.class);
        assertEquals("Scooter", text(main, R.id.tv_title));
        ListView list = main.findViewById(R.id.ll_motor);

        // The left icon opens the drawer, but it only reaches the open state once frames are
        // drawn.
        main.findViewById(R.id.iv_left).performClick();
        drawFrames(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(main.findViewById(R.id.left_drawer)));
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        assertEquals("Racer", text(main, R.id.tv_title));
        // While Racer is selected, the Scooter's front sensor is ignored; only Racer's "62222"
        // fills the front values.
        sensor(FRONT, 240, 25, false);
        assertEquals("---", text(main, R.id.tv_press_front));
        sensor("62222", 240, 25, false);
        assertEquals("35", text(main, R.id.tv_press_front));

        // Delete mode: the selected vehicle (first in the list) goes, the other is selected.
        main.findViewById(R.id.tv_edit).performClick();
        list.performItemClick(null, 0, 0);
        // tapText returns true only when it finds and clicks the dialog's delete button. After the
        // delete, two vehicles remain and Scooter becomes the selected one.
        assertTrue(tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.dialog_delete_device_delete)));
        assertEquals(2, motors().count());
        assertEquals("Scooter", text(main, R.id.tv_title));
        assertEquals("---", text(main, R.id.tv_press_front));
        // The newly selected Scooter takes readings from its own front sensor right away.
        sensor(FRONT, 240, 25, false);
        assertEquals("35", text(main, R.id.tv_press_front));

        // Out of delete mode, picking the other vehicle lists only the ones left.
        main.findViewById(R.id.tv_edit).performClick();
        // Out of edit mode, a tap selects instead of deleting, and the list holds only the two
        // vehicles left.
        list.performItemClick(null, 1, 1);
        assertEquals("Tourer", text(main, R.id.tv_title));
        assertEquals(2, list.getAdapter().getCount());

        main.findViewById(R.id.tv_edit).performClick();
        // Still in edit mode, position 0 is deleted twice. The count drops to 1 and then 0, and
        // the screen falls back to the no-vehicle layout.
        for (int left = 1; left >= 0; left--) {
            list.performItemClick(null, 0, 0);
            assertTrue(tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(R.string.dialog_delete_device_delete)));
            assertEquals(left, motors().count());
        }
        assertTrue(shown(main, R.id.ll_no_motor));
        assertFalse(shown(main, R.id.frame_tire_data));
    }

    @Test
    public void mainActivity2ShowsReadingsLikeTheMainScreenAndListsTheVehiclesLeft() {
        saveMotorbike("M1", "My bike", FRONT, REAR);
        saveMotorbike("M2", "Other bike", "62222", "63333");
        ((TpmsApplication) app).setPressureUnit("BAR");
        MainActivity2 main2 = open(MainActivity2.class);
        assertEquals("My bike", text(main2, R.id.tv_title));

        main2.findViewById(R.id.iv_left).performClick();
        drawFrames(main2);
        assertTrue(((DrawerLayout) main2.findViewById(R.id.drawer_layout)).isDrawerOpen(main2.findViewById(R.id.left_drawer)));

        // In BAR mode, 240 kPa shows as 2.4. 75 °C is above the 70 °C maximum, so only the
        // temperature icon is set and the front hot clip is queued.
        sensor(FRONT, 240, 75, false);
        assertEquals("2.4", text(main2, R.id.tv_press_front));
        assertFalse(shown(main2, R.id.iv_electric_low_front));
        assertTrue(shown(main2, R.id.iv_temp_error_front));
        assertEquals(List.of("FTemperHighEN.ogg"), clips(main2, "voicePlayer"));
        assertSensorServiceNotStartedAgain();

        // After the other vehicle is deleted, picking this one lists only what is left.
        ListView list = main2.findViewById(R.id.ll_motor);
        main2.findViewById(R.id.tv_edit).performClick();
        // In edit mode position 1 is deleted. After tapping edit again, position 0 is selected and
        // the list holds only the one vehicle left.
        list.performItemClick(null, 1, 1);
        assertTrue(tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main2.getString(R.string.dialog_delete_device_delete)));
        main2.findViewById(R.id.tv_edit).performClick();
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());

        screen.destroy();
        screen = null;
        // Like MainActivity, MainActivity2 must leave the EventBus when it is destroyed.
        assertFalse(EventBus.getDefault().isRegistered(main2));
    }
}
