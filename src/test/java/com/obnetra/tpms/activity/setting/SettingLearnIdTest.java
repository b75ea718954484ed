/*
 * Exercises the three ways of learning a tyre id on FreeGo vehicles: QR scan, typing by hand, and
 * smart learning from a sensor. Both the motorbike screen SettingLearnIDActivity and the car
 * screen SettingCarLearnIDActivity are covered. Smart learning needs BeaconBluetoothService,
 * created by sensorsInRange; startSmartLearn taps the tyre and waits for the service's learning
 * field, and only then may pumpUpAndLetDown feed it two readings of one id. A QR learn goes
 * through the scanner started for result, and scan hands the scanner's result back to the learn
 * screen. Each learned id must show on the screen, in the app and in the saved row, while refused
 * input must leave the row as it was.
 */
package com.obnetra.tpms.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.car_learn_mode.SettingCarLearnIDActivity;
import com.obnetra.tpms.activity.setting.learnmode.SettingLearnIDActivity;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.host.FreeGoSensors;
import com.obnetra.tpms.host.QrCamera;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.zxing.app.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class SettingLearnIdTest extends SettingBaseTest {
    private ServiceController<BeaconBluetoothService> sensors;

    @After
    public void stopSensors() {
        if (sensors != null) {
            sensors.destroy();
        }
    }

    /** FreeGo sensors in range: the beacon service the monitor runs. */
    private void sensorsInRange() {
        sensors = Robolectric.buildService(BeaconBluetoothService.class).create();
    }

    /** Taps a tyre with smart learning chosen; returns once the beacon service has started learning. */
    private void startSmartLearn(Activity screen, int tyre) throws InterruptedException {
        screen.findViewById(tyre).performClick();
        // Polls the service's learning field up to 200 times at 5 ms, about one second. It returns
        // without error if learning never starts, leaving later assertions to fail.
        for (int i = 0; i < 200 && !(boolean) ReflectionHelpers.getField(sensors.get(), "learning"); i++) {
            Thread.sleep(5);
        }
    }

    /** A sensor pumped up above 180 kPa and let down below 140 kPa, as the smart learn asks. */
    private void pumpUpAndLetDown(String id) {
        // The first reading is above 180 and the second below 140, in that order, both for the
        // same id.
        FreeGoSensors.advertise(sensors.get(), id, 200, 20, false);
        FreeGoSensors.advertise(sensors.get(), id, 100, 20, false);
    }

    /** The QR camera held over a sensor's sticker after the scanner was opened for the tapped tyre. */
    private void scan(Activity screen, String qr) {
        // The request's intent both opens the scanner and, with the scanner's result code and
        // data, is handed back to the learn screen as the system would on return.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        CaptureActivity scanner = open(CaptureActivity.class, request.intent);
        QrCamera.show(scanner, qr);
        shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void motorbikeLearnsIdsByQrCodeByHandAndFromTheSensor() throws Exception {
        saveVehicle(3, "FreeGo", false, "61111", "62222");
        sensorsInRange();
        SettingLearnIDActivity screen = openFromHub(R.id.rl_learn_id);

        screen.findViewById(R.id.tv_method_qr).performClick();
        screen.findViewById(R.id.ll_front).performClick();
        // The lower-case 6abcd is stored upper-cased as 6ABCD, while the rear keeps its saved
        // 62222.
        scan(screen, "6abcd");
        assertEquals("6ABCD", text(screen, R.id.tv_id_front));
        assertEquals("6ABCD", app.getFrontTyreId());
        assertEquals("6ABCD", savedRow().getFront());
        assertEquals("62222", savedRow().getRear());

        screen.findViewById(R.id.tv_method_hand).performClick();
        screen.findViewById(R.id.ll_rear).performClick();
        typeInDialog("6beef", string(R.string.dialog_hand_learn_ok));
        assertEquals("6BEEF", text(screen, R.id.tv_id_rear));
        assertEquals("6BEEF", app.getRearTyreId());
        assertEquals("6BEEF", savedRow().getRear());

        screen.findViewById(R.id.tv_method_smart).performClick();
        // The smart method stays chosen, so the later startSmartLearn on the rear needs no second
        // tap on it.
        startSmartLearn(screen, R.id.ll_front);
        pumpUpAndLetDown("6C0DE");
        assertEquals(string(R.string.toast_learn_model_success), toast());
        assertEquals("6C0DE", text(screen, R.id.tv_id_front));
        assertEquals("6C0DE", app.getFrontTyreId());
        assertEquals("6C0DE", savedRow().getFront());

        startSmartLearn(screen, R.id.ll_rear);
        // With no sensor readings, 61 s of looper time ends the learn with the failure toast, and
        // the rear keeps the hand-typed 6BEEF.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string(R.string.toast_learn_model_fail), toast());
        assertEquals("6BEEF", savedRow().getRear());
    }

    @Test
    public void motorbikeLearnRefusesWhatIsNotAnIdAndOffersTheVoiceSyncOnBack() {
        // No sensorsInRange here, since none of these steps reaches smart learning.
        saveVehicle(3, "FreeGo", true, "61111", "62222");
        SettingLearnIDActivity screen = openFromHub(R.id.rl_learn_id);

        // Tapping a tyre before choosing a method only asks for a method to be chosen.
        screen.findViewById(R.id.ll_front).performClick();
        assertEquals(string(R.string.toast_select_learn_type), toast());

        screen.findViewById(R.id.tv_method_hand).performClick();
        screen.findViewById(R.id.ll_front).performClick();
        // 6AB is too short for an id, so an error toast shows and the front keeps 61111.
        typeInDialog("6AB", string(R.string.dialog_hand_learn_ok));
        assertEquals(string(R.string.toast_id_number_error), toast());
        assertEquals("61111", savedRow().getFront());

        // Learning an id back to what it was before is saved too.
        screen.findViewById(R.id.ll_front).performClick();
        typeInDialog("6AAAA", string(R.string.dialog_hand_learn_ok));
        screen.findViewById(R.id.ll_front).performClick();
        typeInDialog("61111", string(R.string.dialog_hand_learn_ok));
        // After the detour through 6AAAA, both the row and the app hold 61111 again.
        assertEquals("61111", savedRow().getFront());
        assertEquals("61111", app.getFrontTyreId());

        pressBack(screen);
        assertFalse(screen.isFinishing());
        // Confirming starts SettingSyncVoiceActivity, the motorbike's sync screen, not the car one
        // seen in the car tests.
        tapInDialog(string(R.string.dialog_setting_sync_ok));
        assertEquals(SettingSyncVoiceActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void freeGoCarLearnsIdsByHandByQrCodeAndFromTheSensor() throws Exception {
        saveVehicle(4, "FreeGo", false, "61111", "62222", "63333", "64444");
        sensorsInRange();
        SettingCarLearnIDActivity screen = openFromHub(R.id.rl_learn_id);

        screen.findViewById(R.id.tv_method_hand).performClick();
        screen.findViewById(R.id.ll_front_left).performClick();
        // Three tyres use three methods in one visit, switching method between taps; the untouched
        // rear left keeps 63333.
        typeInDialog("6aaaa", string(R.string.dialog_hand_learn_ok));
        screen.findViewById(R.id.tv_method_qr).performClick();
        screen.findViewById(R.id.ll_front_right).performClick();
        scan(screen, "6BBBB");
        screen.findViewById(R.id.tv_method_smart).performClick();
        startSmartLearn(screen, R.id.ll_rear_right);
        // Only the rear right is learning when these readings arrive, so 6DDDD lands there alone.
        pumpUpAndLetDown("6DDDD");

        assertEquals(string(R.string.toast_learn_model_success), toast());
        assertEquals("6AAAA", text(screen, R.id.tv_id_front_left));
        assertEquals("6BBBB", text(screen, R.id.tv_id_front_right));
        assertEquals("63333", text(screen, R.id.tv_id_rear_left));
        assertEquals("6DDDD", text(screen, R.id.tv_id_rear_right));
        MotorDetial row = savedRow();
        assertEquals("6AAAA/6BBBB/63333/6DDDD", row.getFrontLeft() + "/" + row.getFrontRight() + "/" + row.getRearLeft() + "/" + row.getRearRight());
        assertEquals("6AAAA/6BBBB/63333/6DDDD", app.getFrontLeftId() + "/" + app.getFrontRightId() + "/" + app.getRearLeftId() + "/" + app.getRearRightId());
    }

    @Test
    public void carLearnRefusesShortIdsSavesAnIdLearnedBackAndOffersTheVoiceSyncOnBack() {
        saveVehicle(4, "FreeGo", true, "61111", "62222", "63333", "64444");
        SettingCarLearnIDActivity screen = openFromHub(R.id.rl_learn_id);
        screen.findViewById(R.id.tv_method_hand).performClick();

        screen.findViewById(R.id.ll_rear_left).performClick();
        // The car screen refuses short ids with its own message, dialog_hand_learn_msg5, rather
        // than the motorbike's toast_id_number_error.
        typeInDialog("6AB", string(R.string.dialog_hand_learn_ok));
        assertEquals(string(R.string.dialog_hand_learn_msg5), toast());
        assertEquals("63333", savedRow().getRearLeft());

        screen.findViewById(R.id.ll_rear_left).performClick();
        typeInDialog("6CCCC", string(R.string.dialog_hand_learn_ok));
        screen.findViewById(R.id.ll_rear_left).performClick();
        typeInDialog("63333", string(R.string.dialog_hand_learn_ok));
        assertEquals("63333", savedRow().getRearLeft());
        assertEquals("63333", app.getRearLeftId());

        pressBack(screen);
        assertFalse(screen.isFinishing());
        // Declining the sync still lets the screen finish.
        tapInDialog(string(R.string.dialog_setting_sync_cancle));
        assertTrue(screen.isFinishing());
    }
}
