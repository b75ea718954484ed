package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.view.View;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.g1.AddGSettingActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.host.G1Receiver;
import com.obnetra.tpms.service.MyBluetoothMultiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TestActivityPairingTest extends AddFlowTest {
    private static final String[] IDS = AddG1CarTest.IDS;

    /**
     * The A1S receiver's advert: its name, and its record as Android hands it to a legacy LE scan
     * (the 62-byte advertising + scan response buffer).
     */
    private void advertiseAsA1s(String mac) {
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice a1s = adapter.getRemoteDevice(mac);
        shadowOf(a1s).setName("BUGOO_A1S");
        byte[] record = Arrays.copyOf(new byte[] {2, 1, 6, 3, 3, 0x00, (byte) 0xCB}, 62);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(a1s, -60, record);
        }
    }

    @Test
    public void a1sReceiverPairedFromTheTestScreenIsSavedAndShown() {
        TestActivity pairing = open(TestActivity.class);
        startedServiceRuns(MyBluetoothMultiService.class);
        new G1Receiver(app, "A1:51:00:00:00:01", IDS[0], IDS[1], IDS[2], IDS[3]);
        tap(pairing, R.id.tv_match_device);
        advertiseAsA1s("A1:51:00:00:00:01");
        AddG1CarTest.waitSeconds(2);

        AddGSettingActivity settings = next(AddGSettingActivity.class);
        tap(settings, R.id.ll_stand_pressure_rear);
        pick(8);
        tap(settings, R.id.btn_gone_save);

        MotorDetial saved = savedVehicle();
        assertEquals("A15100000001", saved.getSn());
        assertCar(saved, "G1", IDS);
        assertStandards(saved, 240, 262);
        assertSettingsOf(saved, "PSI", "°C");
        assertCarIds(IDS);
        assertEquals("A15100000001", app.getMacAddress());
        assertMainScreenShows(open(MainActivity.class), saved, "PSI");
    }

    @Test
    public void aScanFindingNoReceiverShowsItsTip() {
        TestActivity pairing = open(TestActivity.class);
        tap(pairing, R.id.tv_match_device);
        AddG1CarTest.waitSeconds(10);
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.tv_match_tips).getVisibility());
        assertEquals(pairing.getString(R.string.add_g1_three_match_error_no), text(pairing, R.id.tv_match_tips));
        assertEquals(pairing.getString(R.string.add_g1_three_start_match), text(pairing, R.id.tv_match_device));
    }
}
