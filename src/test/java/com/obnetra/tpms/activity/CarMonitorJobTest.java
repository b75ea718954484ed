/*
 * Drives MainActivity3 through a full session with a G1 car host and then a FreeGo motorbike. Two
 * vehicles are stored and the car is selected. The screen asks for MyBluetoothMultiService, and
 * the test creates that service itself and marks it as running. A G1Receiver stands in for the
 * car's host: the test sends tyre readings through it and checks the per-wheel text, icons and
 * mute hint. The test then follows the settings screens, a disconnect and reconnect, and a drawer
 * switch to the bike. That switch stops the G1 service and starts BeaconBluetoothService, which is
 * fed by FreeGoSensors adverts.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.CarAppSettingActivity;
import com.obnetra.tpms.activity.setting.tirevaluesetting.TireMonitorSettingActivity;
import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.host.FreeGoSensors;
import com.obnetra.tpms.host.G1Receiver;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.service.MyBluetoothMultiService;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CarMonitorJobTest {
    /**
     * Robolectric creates the application from the manifest. The cast relies on the manifest
     * naming TpmsApplication as the application class.
     */
    private final TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();
    private MotorDetialDao motors;

    /**
     * Setting these static singletons to null makes the next call in this test build them again,
     * so no database, beacon manager or toast from an earlier test is reused.
     */
    @Before
    public void phoneWithBluetoothLe() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ToastUtils.class, "toast", null);
        // Gives the shadow media player a 300 ms duration and no preparation delay for every clip
        // source, so alarm clips can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        motors = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
        // With kPa chosen, the screen shows pressures as sent: a 251 kPa reading appears as "251".
        app.setPressureUnit("KPA");
    }

    /**
     * Advances the main looper's clock by the duration and runs every message that falls due in
     * that time.
     */
    private static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private static String text(MainActivity3 screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the list the ActivityManager shadow returns, so the screen sees exactly this one
     * service as running.
     */
    private void running(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(info));
    }

    @Test
    public void watchesAG1CarLiveThenSwitchesToAFreeGoMotorbike() {
        // The car's four sensor ids are the ones the receiver below uses, and its own temperature
        // limit is 70. The bike's two ids are the ones advertised near the end.
        motors.insertOrReplace(new MotorDetial("AABBCCDDEEFF", 4, "Family car", "G1",
                "11111111", "22222222", "33333333", "44444444", 250, .3f, .2f, 260, .2f, .2f, 70));
        motors.insertOrReplace(new MotorDetial("0000000000BB", 3, "Bike", "FreeGo", "61A2B", "61A2C",
                240, .25f, .25f, 240, .25f, .25f, 80));
        app.setSelectedMotorId("AABBCCDDEEFF"); // as the last session left the store
        app.setMotorType(4);
        app.setMaxTemp(80);
        // The receiver uses the same four sensor ids and a MAC address that matches the stored
        // serial "AABBCCDDEEFF", so the service connects to it.
        G1Receiver receiver = new G1Receiver(app, "BUGOO TPMS", "AA:BB:CC:DD:EE:FF",
                "11111111", "22222222", "33333333", "44444444");

        // The controller is kept so the screen can be destroyed at the end, which ends its part in
        // the session.
        ActivityController<MainActivity3> controller = Robolectric.buildActivity(MainActivity3.class).setup();
        MainActivity3 screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.carrealtimeId).getVisibility());
        assertEquals("---", text(screen, R.id.tv_press_lf));
        // Robolectric does not create started services: create the one the screen asked for.
        assertEquals(MyBluetoothMultiService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The screen asked for this service, but Robolectric does not create it, so the test
        // creates it here and then marks it as running.
        ServiceController<MyBluetoothMultiService> g1Service = Robolectric.buildService(MyBluetoothMultiService.class).create();
        running(MyBluetoothMultiService.class);

        // Five seconds of looper time let the service scan, connect and write its limits to the
        // receiver.
        idleFor(Duration.ofSeconds(5));
        assertTrue(receiver.isConnected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_connect).getVisibility());
        // The car's limits (kPa + 100, little-endian): 250 +30 % / -20 %, 260 ±20 %.
        assertEquals("A901", receiver.value(BleUuids.uuidCb09));
        assertEquals("2C01", receiver.value(BleUuids.uuidCb0A));
        assertEquals("9C01", receiver.value(BleUuids.uuidCb0B));
        assertEquals("3401", receiver.value(BleUuids.uuidCb0C));

        // 251 kPa lies between 200 and 325, so the left-front tyre shows no warning. 150 kPa is
        // below the rear low limit of 260 × 0.8 = 208, so the right-rear tyre is marked low, which
        // also shows the mute hint.
        assertTrue(receiver.send("11111111", 251, 24, false));
        receiver.send("44444444", 150, 30, false);
        assertEquals("251", text(screen, R.id.tv_press_lf));
        assertEquals("24", text(screen, R.id.tv_temp_lf));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_tyre_error_msg_lf).getVisibility());
        assertEquals("150", text(screen, R.id.tv_press_rr));
        assertEquals(app.getString(R.string.tyre_error_type_press_low), text(screen, R.id.tv_tyre_error_msg_rr));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_tyre_error_msg_rr).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_tire_error_rr).getVisibility());
        assertTrue(screen.findViewById(R.id.iv_temp_error_rr).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_close_voice).getVisibility());
        // 240 kPa is back inside 208–312, so the warning and the mute hint clear.
        receiver.send("44444444", 240, 30, false);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tv_tyre_error_msg_rr).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_close_voice).getVisibility());
        // The car's own 70 °C limit, not the 80 °C the store held, marks a tyre hot.
        receiver.send("22222222", 240, 72, false);
        assertEquals(app.getString(R.string.tyre_error_type_temp_high), text(screen, R.id.tv_tyre_error_msg_rf));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_temp_error_rf).getVisibility());
        // 69 °C is below the 70 °C limit, so the hot marker goes away.
        receiver.send("22222222", 240, 69, false);
        assertTrue(screen.findViewById(R.id.iv_temp_error_rf).getVisibility() != View.VISIBLE);
        // Each screen in this chain is built from the intent the previous click recorded, to check
        // that the tyre settings screen shows the same 70 °C limit.
        screen.findViewById(R.id.iv_right).performClick();
        CarAppSettingActivity hub = Robolectric.buildActivity(CarAppSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        hub.findViewById(R.id.rl_tyre_setting).performClick();
        TireMonitorSettingActivity tyreSettings = Robolectric.buildActivity(TireMonitorSettingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.tire_monitor_temp_below) + "70°C",
                ((TextView) tyreSettings.findViewById(R.id.tv_temp_rang)).getText().toString());

        // After the link drops, the connected icon hides within a second. Sixteen more seconds let
        // the service reconnect on its own.
        receiver.disconnect();
        idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, screen.findViewById(R.id.iv_connect).getVisibility());
        idleFor(Duration.ofSeconds(16));
        assertTrue(receiver.isConnected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_connect).getVisibility());

        ListView drawerList = screen.findViewById(R.id.ll_motor);
        // Drawer position 1 is the FreeGo bike. Choosing it makes the screen stop the G1 service
        // and start the beacon service.
        drawerList.performItemClick(null, 1, 1);
        assertEquals(MyBluetoothMultiService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop request, so the test destroys the created service
        // itself before checking the next started service.
        g1Service.destroy();
        assertEquals(BeaconBluetoothService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        ServiceController<BeaconBluetoothService> beacons = Robolectric.buildService(BeaconBluetoothService.class).create();
        // The advert carries the bike's front sensor id, so its 230 kPa and 26 °C appear in the
        // motorbike panel.
        FreeGoSensors.advertise(app, "61A2B", 230, 26, false);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.motorrealtimeId).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.carrealtimeId).getVisibility());
        assertEquals("Bike", text(screen, R.id.tv_title));
        assertEquals("230", text(screen, R.id.tv_press_front));
        assertEquals("26", text(screen, R.id.tv_temp_front));

        // The screen is destroyed before the service it was listening to.
        controller.destroy();
        beacons.destroy();
    }
}
