/*
 * Runs the learn, swap and pressure screens of a G1 car against G1Receiver while
 * MyBluetoothMultiService holds the link. Each change must reach a receiver characteristic as well
 * as the screen, the app and the saved row. g1CarConnected must run first in a connected test: it
 * saves the car, creates the service, builds the receiver and broadcasts the connected action,
 * then advances the main looper until the app reports connect state 2. until mixes real sleeps
 * with looper time so that work off the main thread and the receiver's replies can land before
 * assertions. The last test skips the connection and expects every screen to ask for Bluetooth
 * instead.
 */
package com.obnetra.tpms.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.car_learn_mode.SettingCarLearnIDActivity;
import com.obnetra.tpms.activity.setting.exchange_tire.ExchangeTireActivity;
import com.obnetra.tpms.activity.setting.tirevaluesetting.TireMonitorSettingActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.host.G1Receiver;
import com.obnetra.tpms.service.MyBluetoothMultiService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The settings screens of a G1 car, whose receiver the app's G1 service holds the link to. */
public class SettingG1Test extends SettingBaseTest {
    private static final String MAC = "AA:BB:CC:DD:EE:FF";
    private ServiceController<MyBluetoothMultiService> service;
    private G1Receiver receiver;

    /**
     * Only tests that call g1CarConnected create the service, so it can be null; destroying it
     * keeps one test's service from running into the next.
     */
    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    /** A saved G1 car whose receiver is in range; the service connects to it as the monitor has it do. */
    private void g1CarConnected() {
        saveVehicle(4, "G1", false, "11111111", "22222222", "33333333", "44444444");
        service = Robolectric.buildService(MyBluetoothMultiService.class).create();
        receiver = new G1Receiver(app, "BUGOO TPMS", MAC, "11111111", "22222222", "33333333", "44444444");
        app.sendBroadcast(new Intent("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED")
                .putExtra("com.changhewulian.ble.taiya.ACTION_GATT_CONNECTED", MAC));
        // Two seconds of looper time let the service handle the broadcast before the connect state
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, app.getBleConnectState());
    }

    /** Lets the service's background work and the receiver's answers run until done holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms real sleep plus 100 ms looper time, so about 3 s of wall
        // time and 30 s of looper time. The loop ends early once done holds and falls through
        // without failing if it never does, leaving the caller's assertions to catch it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The extra second lets anything posted after the awaited write, such as a toast or a
        // label update, run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Joined in the order saveVehicle takes the ids: front left, front right, rear left, rear
     * right.
     */
    private String ids() {
        return app.getFrontLeftId() + "/" + app.getFrontRightId() + "/" + app.getRearLeftId() + "/" + app.getRearRightId();
    }

    private String rowIds() {
        MotorDetial row = savedRow();
        return row.getFrontLeft() + "/" + row.getFrontRight() + "/" + row.getRearLeft() + "/" + row.getRearRight();
    }

    @Test
    public void g1CarLearnsAnIdByHandAndFromTheSensorAndACancelledLearnRestoresTheOldId() throws Exception {
        g1CarConnected();
        SettingCarLearnIDActivity screen = openFromHub(R.id.rl_learn_id);
        // The G1 learn screen hides the QR method, so only hand and smart learning are exercised
        // here.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_method_qr).getVisibility());

        screen.findViewById(R.id.tv_method_hand).performClick();
        screen.findViewById(R.id.ll_front_left).performClick();
        typeInDialog("aabbccdd", string(R.string.dialog_hand_learn_ok));
        // The typed aabbccdd reaches the front-left characteristic uuidCb05 upper-cased as
        // AABBCCDD.
        until(() -> "AABBCCDD".equals(receiver.value(BleUuids.uuidCb05)));
        assertEquals("AABBCCDD", receiver.value(BleUuids.uuidCb05));

        screen.findViewById(R.id.tv_method_smart).performClick();
        screen.findViewById(R.id.ll_front_left).performClick();
        // Starting a smart learn writes 00000000 to that slot; cancelling must write the previous
        // AABBCCDD back, and the app and the label keep it too.
        until(() -> "00000000".equals(receiver.value(BleUuids.uuidCb05)));
        tapInDialog(string(R.string.dialog_freego_learn_smart_cancle));
        until(() -> "AABBCCDD".equals(receiver.value(BleUuids.uuidCb05)));
        assertEquals("AABBCCDD", receiver.value(BleUuids.uuidCb05));
        assertEquals("AABBCCDD", app.getFrontLeftId());
        assertEquals("AABBCCDD", text(screen, R.id.tv_id_front_left));

        screen.findViewById(R.id.ll_rear_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A reading at 200 followed by one at 150 for the same sensor completes the smart learn of
        // the rear right, whose characteristic is uuidCb08.
        receiver.send("55555555", 200, 20, false);
        receiver.send("55555555", 150, 20, false);
        until(() -> "55555555".equals(receiver.value(BleUuids.uuidCb08)));
        assertEquals(string(R.string.add_freego_one_toast_learn_sucess), toast());
        assertEquals("55555555", text(screen, R.id.tv_id_rear_right));
        assertEquals("AABBCCDD/22222222/33333333/55555555", ids());
        assertEquals("AABBCCDD/22222222/33333333/55555555", rowIds());
        // 61 s is past the point where an unfinished learn reports failure, yet the latest toast
        // is still the success one, so a finished learn raises no late failure.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string(R.string.add_freego_one_toast_learn_sucess), toast());
    }

    @Test
    public void g1CarSwapsTwoTyresOnTheReceiver() throws Exception {
        g1CarConnected();
        ExchangeTireActivity screen = openFromHub(R.id.rl_exchange_tyreId);
        screen.findViewById(R.id.ll_tyre_rf).performClick();
        screen.findViewById(R.id.ll_tyre_rl).performClick();
        tapInPopup(string(R.string.btn_ok));
        // Swapping front right and rear left writes 33333333 to uuidCb06 and 22222222 to uuidCb07;
        // the wait holds until both writes have landed.
        until(() -> "33333333".equals(receiver.value(BleUuids.uuidCb06)) && "22222222".equals(receiver.value(BleUuids.uuidCb07)));

        assertEquals("22222222", receiver.value(BleUuids.uuidCb07));
        assertEquals(string(R.string.changin_completed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("33333333", text(screen, R.id.tv_fr_id));
        assertEquals("22222222", text(screen, R.id.tv_rl_id));
        assertEquals("11111111/33333333/22222222/44444444", ids());
        assertEquals("11111111/33333333/22222222/44444444", rowIds());
    }

    @Test
    public void g1CarStandardPressureReachesTheReceiversLimits() throws Exception {
        g1CarConnected();
        // The unit is set before the screen opens, so picking 250 means 250 kPa, read back later
        // as getFrontStand.
        app.setPressureUnit("KPA");
        TireMonitorSettingActivity screen = openFromHub(R.id.rl_tyre_setting);
        screen.findViewById(R.id.rl_stand_front).performClick();
        pick("250");
        // The receiver limits are awaited only after leaving through the title's left side, and
        // all four characteristics are checked after that one wait.
        titleLeft(screen);
        until(() -> "9D01".equals(receiver.value(BleUuids.uuidCb09)));

        assertEquals("9D01", receiver.value(BleUuids.uuidCb09));
        assertEquals("2001", receiver.value(BleUuids.uuidCb0A));
        assertEquals("9001", receiver.value(BleUuids.uuidCb0B));
        assertEquals("50", receiver.value(BleUuids.uuidCb0F));
        assertEquals(250, savedRow().getFrontStand());
    }

    @Test
    public void g1ScreensAskForTheReceiverWhileItIsNotConnected() {
        // Nothing connects in this test, so the connect state never reaches 2 and every screen
        // must refuse.
        saveVehicle(4, "G1", false, "11111111", "22222222", "33333333", "44444444");
        SettingCarLearnIDActivity learn = openFromHub(R.id.rl_learn_id);
        learn.findViewById(R.id.tv_method_hand).performClick();
        learn.findViewById(R.id.ll_front_left).performClick();
        assertEquals(string(R.string.pleaseBLEON), popupText());
        // The Bluetooth prompt takes the place of the hand-learn dialog, so no dialog has been
        // opened.
        assertNull(ShadowDialog.getLatestDialog());

        TireMonitorSettingActivity thresholds = openFromHub(R.id.rl_tyre_setting);
        thresholds.findViewById(R.id.rl_stand_front).performClick();
        assertEquals(string(R.string.pleaseBLEON), popupText());
        assertNull(ShadowDialog.getLatestDialog());

        ExchangeTireActivity swap = openFromHub(R.id.rl_exchange_tyreId);
        swap.findViewById(R.id.ll_tyre_lf).performClick();
        swap.findViewById(R.id.ll_tyre_rr).performClick();
        // Even with both tyres chosen, the popup asks for Bluetooth instead of confirming the
        // swap.
        assertEquals(string(R.string.pleaseBLEON), popupText());
        assertTrue(app.getBleConnectState() != 2);
    }
}
