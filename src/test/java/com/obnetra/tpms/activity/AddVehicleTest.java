/*
 * Three flows (a motorbike and two FreeGo car variants) each take one vehicle from the main
 * screen's add button to a saved row and a main screen that shows it. A fourth test checks the
 * rejections on the learn screens. Ids are learned either by typing into a dialog or, for smart
 * learning, by deflateWhileLearning feeding readings to BeaconBluetoothService. The
 * standard-pressure picker maps index i to 200 + 10i, so index 5 saves 250 and index 3 saves 230.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.freego1.AddFOneActivity;
import com.obnetra.tpms.activity.addStep.freego1.AddFSettingActivity;
import com.obnetra.tpms.activity.addStep.freego1Inside.AddFOneInsideActivity;
import com.obnetra.tpms.activity.addcar.SelectCarDeviceActivity;
import com.obnetra.tpms.activity.adddevice.AddDeviceBaseSettingActivity;
import com.obnetra.tpms.activity.adddevice.AddDeviceLearnIDActivity;
import com.obnetra.tpms.activity.adddevice.SelectBigDeviceTypeActivity;
import com.obnetra.tpms.activity.adddevice.SelectDeviceTypeActivity;
import com.obnetra.tpms.bean.LearnIdEvent;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddVehicleTest extends AddFlowTest {

    @Test
    public void motorbikeLearnedByHandAndBySensorIsSavedAndShown() throws InterruptedException {
        tapAddOnMainScreen();
        tap(next(SelectBigDeviceTypeActivity.class), R.id.tv_motoId);
        tap(next(SelectDeviceTypeActivity.class), R.id.tv_scooter);

        AddDeviceLearnIDActivity learn = next(AddDeviceLearnIDActivity.class);
        // Created once the learn screen has started it, so beacons is set before smart learning
        // feeds readings to it.
        beacons = startedServiceRuns(BeaconBluetoothService.class);
        tap(learn, R.id.tv_method_hand);
        tap(learn, R.id.ll_front);
        // Typed in lower case, and the assertions below expect it stored upper-cased as 6A1B2.
        enterInDialog("6a1b2", learn.getString(R.string.dialog_hand_learn_ok));
        tap(learn, R.id.tv_method_smart);
        tap(learn, R.id.ll_rear);
        // Switching to smart learning before the rear tap makes that tap start a learn, which the
        // readings then complete.
        deflateWhileLearning(learn, R.id.tv_id_rear, "61C3D");
        assertEquals("6A1B2", text(learn, R.id.tv_id_front));
        assertEquals("61C3D", text(learn, R.id.tv_id_rear));
        tap(learn, R.id.btn_next);

        AddDeviceBaseSettingActivity settings = next(AddDeviceBaseSettingActivity.class);
        tap(settings, R.id.tv_press_unit_kpa);
        tap(settings, R.id.ll_stand_pressure_front);
        pick(5);
        tap(settings, R.id.ll_stand_pressure_rear);
        pick(3);
        tap(settings, R.id.tv_temp_unit_f);
        tap(settings, R.id.btn_finish);
        // Finishing opens a dialog, and its cancel button lets the flow go on to the main screen.
        tapInDialog(settings.getString(R.string.dialog_synic_voice_cancle));
        MainActivity home = backOnMainScreen();

        MotorDetial saved = savedVehicle();
        // The serial is generated: SN followed by ten digits or upper-case letters.
        assertTrue(saved.getSn().matches("SN[0-9A-Z]{10}"));
        assertEquals(1, saved.getType());
        assertEquals("Motor", saved.getNickName());
        assertEquals("FreeGo", saved.getDeviceType());
        assertEquals("6A1B2", saved.getFront());
        assertEquals("61C3D", saved.getRear());
        assertStandards(saved, 250, 230);
        assertSettingsOf(saved, "KPA", "°F");
        // A motorbike keeps its two ids in the front and rear tyre settings rather than in the
        // four car ids.
        assertEquals("6A1B2", app.getFrontTyreId());
        assertEquals("61C3D", app.getRearTyreId());
        assertMainScreenShows(home, saved, "KPA");
    }

    @Test
    public void freeGoCarLearnedFromItsFourSensorsIsSavedAndShown() throws InterruptedException {
        tapAddOnMainScreen();
        tap(next(SelectBigDeviceTypeActivity.class), R.id.tv_carId);
        tap(next(SelectCarDeviceActivity.class), R.id.tv_BugooFreeGo1Id);

        AddFOneActivity learn = next(AddFOneActivity.class);
        beacons = startedServiceRuns(BeaconBluetoothService.class);
        // Smart learning is chosen once and stays in force for all four tyres.
        tap(learn, R.id.tv_learn_smart);
        int[] tyres = {R.id.ll_tyre_lf, R.id.ll_tyre_rf, R.id.ll_tyre_rl, R.id.ll_tyre_rr};
        int[] ids = {R.id.tv_id_lf, R.id.tv_id_rf, R.id.tv_id_rl, R.id.tv_id_rr};
        String[] sensors = {"61111", "62222", "13333", "04444"};
        // Each tyre is tapped and learned before the next, in the lf, rf, rl, rr order that
        // assertCar expects.
        for (int i = 0; i < 4; i++) {
            tap(learn, tyres[i]);
            deflateWhileLearning(learn, ids[i], sensors[i]);
        }
        tap(learn, R.id.btn_freego_learn_next);

        AddFSettingActivity settings = next(AddFSettingActivity.class);
        tap(settings, R.id.tv_press_unit_bar);
        tap(settings, R.id.ll_stand_pressure_front);
        // Front index 1 gives 210 and rear index 6 gives 260, and those are the saved values even
        // with bar chosen as the unit.
        pick(1);
        tap(settings, R.id.ll_stand_pressure_rear);
        pick(6);
        tap(settings, R.id.btn_gone_save);
        tapInDialog(settings.getString(R.string.dialog_synic_voice_cancle));
        MainActivity home = backOnMainScreen();

        MotorDetial saved = savedVehicle();
        assertCar(saved, "FreeGo", sensors);
        assertTrue(saved.getSn().matches("SN[0-9A-Z]{10}"));
        assertStandards(saved, 210, 260);
        assertSettingsOf(saved, "BAR", "°C");
        assertCarIds(sensors);
        assertMainScreenShows(home, saved, "BAR");

        // The finished learn screen no longer hears learn results meant for other screens.
        ToastUtils.toast = null;
        // The app's cached toast and the shadow's record are both cleared, so any toast seen next
        // can only come from the event.
        ShadowToast.reset();
        EventBus.getDefault().post(new LearnIdEvent(0, 2, "learn failure"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void freeGoInsideCarEnteredByHandIsSavedAndShown() {
        tapAddOnMainScreen();
        tap(next(SelectBigDeviceTypeActivity.class), R.id.tv_carId);
        tap(next(SelectCarDeviceActivity.class), R.id.tv_BugooG1_InsideId);

        AddFOneInsideActivity learn = next(AddFOneInsideActivity.class);
        tap(learn, R.id.tv_learn_hand);
        // Tyres are filled in reverse, so rr gets 6dddd and lf gets 6aaaa. The saved ids come back
        // upper-cased in lf, rf, rl, rr order.
        int[] tyres = {R.id.ll_tyre_rr, R.id.ll_tyre_rl, R.id.ll_tyre_rf, R.id.ll_tyre_lf};
        String[] typed = {"6dddd", "6cccc", "6bbbb", "6aaaa"};
        for (int i = 0; i < 4; i++) {
            tap(learn, tyres[i]);
            enterInDialog(typed[i], learn.getString(R.string.dialog_freego_learn_ok));
        }
        tap(learn, R.id.btn_freego_learn_next);

        AddFSettingActivity settings = next(AddFSettingActivity.class);
        tap(settings, R.id.tv_press_unit_kpa);
        tap(settings, R.id.ll_stand_pressure_rear);
        // Only the rear is picked, index 7 giving 270, while the front stays at 240.
        pick(7);
        tap(settings, R.id.tv_temp_unit_f);
        tap(settings, R.id.btn_gone_save);
        tapInDialog(settings.getString(R.string.dialog_synic_voice_cancle));
        MainActivity home = backOnMainScreen();

        MotorDetial saved = savedVehicle();
        String[] sensors = {"6AAAA", "6BBBB", "6CCCC", "6DDDD"};
        assertCar(saved, "FreeGo", sensors);
        assertStandards(saved, 240, 270);
        assertSettingsOf(saved, "KPA", "°F");
        assertCarIds(sensors);
        assertMainScreenShows(home, saved, "KPA");

        // As in the FreeGo car test, no toast after the flow means the finished learn screen no
        // longer reacts to learn results.
        ToastUtils.toast = null;
        ShadowToast.reset();
        EventBus.getDefault().post(new LearnIdEvent(0, 2, "learn failure"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aTyreTappedBeforeAMethodIsChosenOrAHandIdOfWrongLengthGivesItsToast() {
        // The motorbike learn screen is opened alone, and a tyre tap before a method is chosen
        // only shows a toast.
        AddDeviceLearnIDActivity motorbike = open(AddDeviceLearnIDActivity.class);
        tap(motorbike, R.id.ll_front);
        assertEquals(motorbike.getString(R.string.toast_select_learn_type), ShadowToast.getTextOfLatestToast());
        tap(motorbike, R.id.tv_method_hand);
        tap(motorbike, R.id.ll_front);
        // A four-character id is refused with a toast, and the id view keeps its need-learn text.
        enterInDialog("6A1B", motorbike.getString(R.string.dialog_hand_learn_ok));
        assertEquals(motorbike.getString(R.string.toast_id_number_error), ShadowToast.getTextOfLatestToast());
        assertEquals(motorbike.getString(R.string.id_need_learn), text(motorbike, R.id.tv_id_front));

        // Both car learn screens refuse the same inputs, but each has its own dialog button text
        // and toast text.
        for (Class<? extends Activity> car : List.of(AddFOneActivity.class, AddFOneInsideActivity.class)) {
            Activity learn = open(car);
            tap(learn, R.id.ll_tyre_rl);
            assertEquals(learn.getString(R.string.toast_select_learn_type), ShadowToast.getTextOfLatestToast());
            tap(learn, R.id.tv_learn_hand);
            tap(learn, R.id.ll_tyre_rl);
            enterInDialog("6A1B", learn.getString(R.string.dialog_freego_learn_ok));
            assertEquals(learn.getString(R.string.dialog_hand_learn_msg5), ShadowToast.getTextOfLatestToast());
            assertEquals(learn.getString(R.string.id_need_learn), text(learn, R.id.tv_id_rl));
        }
    }
}
