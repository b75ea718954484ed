/*
 * Drives the add-vehicle screens through QR entry of tyre IDs and checks what ends up on screen,
 * in the saved record and in the hand-off to voice sync. The first test walks the whole motorbike
 * flow from the main screen, so each step works on the screen the previous tap opened. The second
 * opens each car learning screen directly and checks that one scan fills only the tyre that was
 * tapped. The flow helpers and the shared app come from AddFlowTest.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.freego1.AddFOneActivity;
import com.obnetra.tpms.activity.addStep.freego1Inside.AddFOneInsideActivity;
import com.obnetra.tpms.activity.adddevice.AddDevicSyncVoiceOneActivity;
import com.obnetra.tpms.activity.adddevice.AddDevicSyncVoiceThreeActivity;
import com.obnetra.tpms.activity.adddevice.AddDevicSyncVoiceTwoActivity;
import com.obnetra.tpms.activity.adddevice.AddDeviceBaseSettingActivity;
import com.obnetra.tpms.activity.adddevice.AddDeviceLearnIDActivity;
import com.obnetra.tpms.activity.adddevice.SelectBigDeviceTypeActivity;
import com.obnetra.tpms.activity.adddevice.SelectDeviceTypeActivity;
import com.obnetra.tpms.bean.MotorDetial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest extends AddFlowTest {

    @Test
    public void motorbikeScannedByQrIsSavedShownAndHandedToVoiceSync() {
        tapAddOnMainScreen();
        tap(next(SelectBigDeviceTypeActivity.class), R.id.img_motoId);
        tap(next(SelectDeviceTypeActivity.class), R.id.tv_racing);

        AddDeviceLearnIDActivity learn = next(AddDeviceLearnIDActivity.class);
        tap(learn, R.id.tv_method_qr);
        // The rear tyre is chosen before the first scan, so the front row must still show the
        // need-to-learn text afterwards; this proves the scan went to the tapped tyre and not to
        // the first one.
        tap(learn, R.id.ll_rear);
        scanQr(learn, "6A1B2");
        assertEquals(learn.getString(R.string.id_need_learn), text(learn, R.id.tv_id_front));
        assertEquals("6A1B2", text(learn, R.id.tv_id_rear));
        tap(learn, R.id.ll_front);
        // The front ID is scanned in lower case, and the saved record below expects it upper-cased
        // as 0C3D4.
        scanQr(learn, "0c3d4");
        tap(learn, R.id.btn_next);

        AddDeviceBaseSettingActivity settings = next(AddDeviceBaseSettingActivity.class);
        tap(settings, R.id.btn_finish);
        tapInDialog(settings.getString(R.string.dialog_synic_voice_ok));
        tap(next(AddDevicSyncVoiceOneActivity.class), R.id.btn_next);
        tap(next(AddDevicSyncVoiceTwoActivity.class), R.id.btn_next);
        // The last voice-sync step is only checked as a started intent, not opened, so the record
        // in its extra can be compared with the saved one by serial.
        Intent sync = shadowOf(app).getNextStartedActivity();
        assertEquals(AddDevicSyncVoiceThreeActivity.class.getName(), sync.getComponent().getClassName());
        MainActivity home = backOnMainScreen();

        MotorDetial saved = savedVehicle();
        assertEquals(2, saved.getType());
        assertEquals("Motor", saved.getNickName());
        assertEquals("FreeGo", saved.getDeviceType());
        assertEquals("0C3D4", saved.getFront());
        assertEquals("6A1B2", saved.getRear());
        // Both axle standards stay at 240 because nothing on the settings screen was changed.
        assertStandards(saved, 240, 240);
        assertSettingsOf(saved, "PSI", "°C");
        assertEquals(saved.getSn(), ((MotorDetial) sync.getParcelableExtra("MOTOR_DETIAL")).getSn());
        assertMainScreenShows(home, saved, "PSI");
    }

    @Test
    public void aScannedIdFillsTheTappedTyreOfACar() {
        // Both car learning screens use the same tyre view ids, so one loop covers both.
        for (Class<? extends Activity> car : List.of(AddFOneActivity.class, AddFOneInsideActivity.class)) {
            Activity learn = open(car);
            tap(learn, R.id.tv_learn_QR);
            tap(learn, R.id.ll_tyre_rf);
            scanQr(learn, "6A1B2");
            assertEquals("6A1B2", text(learn, R.id.tv_id_rf));
            // The other three tyres must keep the need-to-learn text, so a scan that filled more
            // than one tyre fails here.
            for (int other : new int[] {R.id.tv_id_lf, R.id.tv_id_rl, R.id.tv_id_rr}) {
                assertEquals(learn.getString(R.string.id_need_learn), text(learn, other));
            }
        }
    }
}
