/*
 * Checks that the voice-sync screens turn a saved vehicle's pressure and temperature limits into
 * frames, write them to a simulated dongle over Bluetooth LE, send a refused frame again, and then
 * record the sync on the vehicle's row. Each test puts rows straight into the greenDAO store and
 * opens a bike or car screen, either from the add flow with the record in the intent or from the
 * settings with the selected serial set on the app. sync drives a screen through search,
 * connection, Finish and the main looper until it finishes. framesOf reads the prepared frames as
 * hex, and assertSynced reloads the row to check the voice flag, name and time.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.adddevice.AddDevicSyncVoiceThreeActivity;
import com.obnetra.tpms.activity.adddevice.AddDevicSyncVoiceThreeCarActivity;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceActivity;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceCarActivity;
import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.host.VoiceDongle;
import com.obnetra.tpms.util.RepeatGuard;
import com.obnetra.tpms.util.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceSyncTest {
    private TpmsApplication app;
    /**
     * Fetched fresh for every test after the session singleton's daoMaster is cleared.
     */
    private MotorDetialDao dao;

    @Before
    public void phoneWithBluetoothLe() {
        app = (TpmsApplication) RuntimeEnvironment.getApplication();
        // Reports LE support on the Robolectric package manager so the screens behave as on an LE
        // phone.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Clears the toast that ToastUtils holds statically, so one test's toast cannot carry into
        // the next.
        ToastUtils.toast = null;
        // Clears the singleton's daoMaster so the session fetched next is not the one a previous
        // test left behind.
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
        dao = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
    }

    @After
    public void leaveTheStoreToTheNextTest() {
        // Cleared again after the test so the next one, in this class or another, does not pick up
        // this test's store.
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
    }

    @Test
    public void motorbikeLimitsReachTheDongleFromTheAddFlowAndFromTheSettings() {
        // Worked through the rule in the comment below: the front tyre, whose ID starts with 6,
        // gets 240 × 1.25 / 2 = 150 and 240 × 0.75 / 2 = 90; the rear gets 240 × 1.25 / 2.5 = 120
        // and 240 × 0.75 / 2.5 = 72.
        MotorDetial bike = new MotorDetial("SNBIKE00001", 2, "Motor", "FreeGo", "6A1B2", "0C3D4",
                240, .25f, .25f, 240, .25f, .25f, 80);
        dao.insertOrReplace(bike);
        // adddevice.md §5e: ID 6… divides by 2, other IDs by 2.5; 80 °C is sent as 0x78.
        String front = "55100006A1B20096005A7802EC";
        String rear = "55500000C3D400780048780289";

        VoiceDongle dongle = new VoiceDongle();
        // The dongle refuses one frame once. The written list shows the rear frame twice and the
        // accepted list shows it once, so a refused frame is sent again until it is accepted.
        dongle.failOnce(0x50);
        // Taken before the sync so assertSynced can check that the stored sync time falls between
        // this moment and its own check.
        long start = System.currentTimeMillis();
        sync(Robolectric.buildActivity(AddDevicSyncVoiceThreeActivity.class,
                new Intent().putExtra("MOTOR_DETIAL", bike)).setup().get(), dongle);
        assertEquals(List.of(front, rear, rear), dongle.getWrittenFrames());
        assertEquals(List.of(front, rear), dongle.getAcceptedFrames());
        assertSynced("SNBIKE00001", "Acme_01", start);

        // The settings screen takes the vehicle from the selected serial, not from an intent, and
        // shows the voice name the add-flow sync just stored.
        app.setSelectedMotorId("SNBIKE00001");
        Activity settings = Robolectric.buildActivity(SettingSyncVoiceActivity.class).setup().get();
        assertEquals("Acme_01", ((TextView) settings.findViewById(R.id.tv_name)).getText().toString());
        VoiceDongle again = new VoiceDongle();
        // This time the front frame is refused once, and its retry is written before the rear
        // frame, so frames go out strictly in order.
        again.failOnce(0x10);
        start = System.currentTimeMillis();
        sync(settings, again);
        assertEquals(List.of(front, front, rear), again.getWrittenFrames());
        assertEquals(List.of(front, rear), again.getAcceptedFrames());
        assertSynced("SNBIKE00001", "Nimbo_01", start);
    }

    @Test
    public void carLimitsReachTheDongleFromTheAddFlowAndFromTheSettings() {
        MotorDetial car = new MotorDetial("SNCAR000001", 4, "Car", "FreeGo", "0A1B2", "1C3D4", "0E5F6", "1789A",
                240, .25f, .25f, 280, .2f, .15f, 75);
        dao.insertOrReplace(car);
        // Front wheels: 240 × 1.25 / 2.5 = 120, 240 × 0.75 / 2.5 = 72; rear: 280 × 1.2 / 2.5 = 134,
        // 280 × 0.85 / 2.5 = 95; 75 °C is sent as 0x73.
        String leftFront = "55000000A1B200780048730280";
        String rightFront = "55200001C3D4007800487302AC";
        String leftRear = "55600000E5F60086005F7302F3";
        String rightRear = "55400001789A0086005F730257";

        VoiceDongle dongle = new VoiceDongle();
        // Two frames are each refused once; each is written twice, and the accepted list still
        // holds all four in wheel order.
        dongle.failOnce(0x00);
        dongle.failOnce(0x60);
        long start = System.currentTimeMillis();
        sync(Robolectric.buildActivity(AddDevicSyncVoiceThreeCarActivity.class,
                new Intent().putExtra("MOTOR_DETIAL", car)).setup().get(), dongle);
        assertEquals(List.of(leftFront, leftFront, rightFront, leftRear, leftRear, rightRear),
                dongle.getWrittenFrames());
        assertEquals(List.of(leftFront, rightFront, leftRear, rightRear), dongle.getAcceptedFrames());
        assertSynced("SNCAR000001", "Acme_01", start);

        app.setSelectedMotorId("SNCAR000001");
        app.setDeviceModel("FreeGo");
        VoiceDongle again = new VoiceDongle();
        // Here the refused frames are the right front and right rear, so those two repeat in the
        // written list.
        again.failOnce(0x20);
        again.failOnce(0x40);
        start = System.currentTimeMillis();
        Activity carSettings = Robolectric.buildActivity(SettingSyncVoiceCarActivity.class).setup().get();
        // Before a dongle is connected a tap on Finish starts nothing.
        tap(carSettings.findViewById(R.id.btn_finish));
        // syncProgressDialog staying null is how the test sees that no sync began.
        assertNull(ReflectionHelpers.getField(carSettings, "syncProgressDialog"));
        sync(carSettings, again);
        assertEquals(List.of(leftFront, rightFront, rightFront, leftRear, rightRear, rightRear),
                again.getWrittenFrames());
        assertEquals(List.of(leftFront, rightFront, leftRear, rightRear), again.getAcceptedFrames());
        assertSynced("SNCAR000001", "Bugoo_01", start);
    }

    @Test
    public void frameCarriesPositionPaddedIdTruncatedLimitsTemperaturePlus40AndCrc() {
        // Each axle mixes an ID starting with 6 with another ID, and the fractions are chosen so
        // some limits come out fractional and are cut down, never rounded.
        dao.insertOrReplace(new MotorDetial("SNCAR000002", 4, "Car", "FreeGo", "6A1B2", "0A1B2", "6C3D4", "1103D",
                250, .2f, .1f, 206, .25f, .25f, 90));
        app.setSelectedMotorId("SNCAR000002");
        // No dongle is needed, because the frames are already built when setup returns.
        List<String> frames = framesOf(Robolectric.buildActivity(SettingSyncVoiceCarActivity.class).setup().get());
        assertEquals(List.of(
                // ID 6…: 250 × 1.2 / 2 = 150, 250 × 0.9 / 2 = 112.5 → 112; 90 °C → 0x82.
                "55000006A1B200960070820249",
                // Other IDs: 250 × 1.2 / 2.5 = 120, 250 × 0.9 / 2.5 = 90.
                "55200000A1B20078005A82021C",
                // 206 × 1.25 / 2 = 128.75 → 128, 206 × 0.75 / 2 = 77.25 → 77.
                "55600006C3D40080004D8202C0",
                // 206 × 0.75 / 2.5 = 61.8 → 61; the CRC 0x0E keeps its leading zero.
                "55400001103D0067003D82020E"), frames);
        // The add flow's car screen builds the same frames from the record it is handed.
        assertEquals(frames, framesOf(Robolectric.buildActivity(AddDevicSyncVoiceThreeCarActivity.class,
                new Intent().putExtra("MOTOR_DETIAL", dao.load("SNCAR000002"))).setup().get()));
    }

    /**
     * Reads the screen's private commands list by reflection, so the field name must match the
     * screen. Each byte is masked with 0xFF so negative bytes print as two hex digits, and %02X
     * keeps leading zeros.
     */
    private static List<String> framesOf(Activity screen) {
        List<String> frames = new ArrayList<>();
        for (byte[] frame : ReflectionHelpers.<List<byte[]>>getField(screen, "commands")) {
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            frames.add(hex.toString());
        }
        return frames;
    }

    @Test
    public void syncScreensWithoutASavedRowSayNoDataAndClose() {
        // No row exists for this serial, so both settings screens toast and finish during setup.
        app.setSelectedMotorId("SNUNSAVED01");
        for (Class<? extends Activity> screen : List.of(SettingSyncVoiceActivity.class, SettingSyncVoiceCarActivity.class)) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            assertEquals("no moto data", ShadowToast.getTextOfLatestToast());
            assertTrue(controller.get().isFinishing());
            // Destroyed at once so the next screen in the loop starts without this one still
            // alive.
            controller.destroy();
        }
    }

    @Test
    public void finishWithoutALinkToWriteToSaysSoInsteadOfShowingProgress() {
        dao.insertOrReplace(new MotorDetial("SNBIKE00002", 2, "Motor", "FreeGo", "6A1B2", "0C3D4",
                240, .25f, .25f, 240, .25f, .25f, 80));
        app.setSelectedMotorId("SNBIKE00002");
        // No search was made, so there is no link, and Finish must toast the failure and leave
        // finishDialog unset.
        Activity bike = Robolectric.buildActivity(SettingSyncVoiceActivity.class).setup().get();
        tap(bike.findViewById(R.id.btn_finish));
        assertNull(ReflectionHelpers.getField(bike, "finishDialog"));
        assertEquals(bike.getString(R.string.sync_voice_three_match_fail), ShadowToast.getTextOfLatestToast());

        dao.insertOrReplace(new MotorDetial("SNCAR000003", 4, "Car", "FreeGo", "0A1B2", "1C3D4", "0E5F6", "1789A",
                240, .25f, .25f, 240, .25f, .25f, 80));
        app.setSelectedMotorId("SNCAR000003");
        app.setDeviceModel("FreeGo");
        Activity car = Robolectric.buildActivity(SettingSyncVoiceCarActivity.class).setup().get();
        VoiceDongle dongle = new VoiceDongle();
        car.findViewById(R.id.tv_search).performClick();
        dongle.advertise(car);
        shadowOf(Looper.getMainLooper()).idle();
        // The car is found and connected, then its link is dropped, so the screen holds a gatt
        // object with no connection behind it.
        BluetoothGatt link = ReflectionHelpers.getField(car, "gatt");
        shadowOf(link).notifyDisconnection("C0:FF:EE:00:00:01");
        // As on a phone, the stack refuses writes once the link is gone.
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED);
        // Clears earlier toasts so the assert below sees only the one Finish shows.
        ShadowToast.reset();
        tap(car.findViewById(R.id.btn_finish));
        assertNull(ReflectionHelpers.getField(car, "syncProgressDialog"));
        assertEquals(car.getString(R.string.sync_voice_three_match_fail), ShadowToast.getTextOfLatestToast());
    }

    /** Searches, lets the dongle be found and connect, taps finish and runs the sync to its end. */
    private static void sync(Activity screen, VoiceDongle dongle) {
        screen.findViewById(R.id.tv_search).performClick();
        // Exactly one screen must be scanning when the dongle advertises, and the progress dialog
        // stays up until the looper runs the connection.
        assertEquals(1, dongle.advertise(screen));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Idling the main looper lets the connection callbacks posted there run, after which the
        // dialog must be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dongle.isConnected());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(screen.findViewById(R.id.btn_finish));
        // Ten seconds of looper time covers the frame writes, any retries and the close-down,
        // after which the screen has toasted, finished and disconnected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(screen.getString(R.string.toast_sync_voice_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertFalse(dongle.isConnected());
    }

    private static void tap(View view) {
        // Resets RepeatGuard's static lastTriggerTime before each tap, so taps that follow each
        // other quickly in a test are not treated as repeats.
        ReflectionHelpers.setStaticField(RepeatGuard.class, "lastTriggerTime", 0L);
        long now = SystemClock.uptimeMillis();
        // A down and up touch pair, not performClick, so the tap goes through the view's touch
        // handling as on a phone.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSynced(String sn, String voiceName, long start) {
        // detachAll empties the DAO's identity cache, so load reads the row as the screen saved it
        // and not the object this test inserted.
        dao.detachAll();
        MotorDetial row = dao.load(sn);
        assertTrue(row.isHasVoice());
        assertEquals(voiceName, row.getVoiceName());
        // The sync time must fall between the start passed in and now.
        assertTrue(row.getSynctime() >= start && row.getSynctime() <= System.currentTimeMillis());
    }
}
