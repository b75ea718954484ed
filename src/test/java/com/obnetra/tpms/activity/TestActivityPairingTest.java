/*
 * Pairs a receiver from the test screen over simulated Bluetooth LE and checks what is saved,
 * shown and remembered. Each test opens TestActivity, lets the started multi-service run, taps the
 * match button and then advertises G1Receiver instances or a bare remote device. AddG1CarTest's
 * waitSeconds gives the scan and connection time to settle. The tyre IDs come from AddG1CarTest,
 * so the saved car is compared against the same four values in the same order.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.g1.AddGSettingActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.host.G1Receiver;
import com.obnetra.tpms.service.MyBluetoothMultiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TestActivityPairingTest extends AddFlowTest {
    /**
     * Shared with AddG1CarTest so assertCar and assertCarIds check the same four IDs in order.
     */
    private static final String[] IDS = AddG1CarTest.IDS;

    @Test
    public void a1sReceiverPairedFromTheTestScreenIsSavedAndShown() {
        TestActivity pairing = open(TestActivity.class);
        startedServiceRuns(MyBluetoothMultiService.class);
        // A receiver under another name advertises first, with the IDs in reverse order; the
        // asserts below show that the A1S receiver is the one paired, so its address and its ID
        // order must be what gets saved.
        G1Receiver other = new G1Receiver(app, "BUGOO TPMS", "AA:BB:CC:DD:EE:FF", IDS[3], IDS[2], IDS[1], IDS[0]);
        G1Receiver a1s = new G1Receiver(app, "BUGOO_A1S", "A1:51:00:00:00:01", IDS[0], IDS[1], IDS[2], IDS[3]);
        tap(pairing, R.id.tv_match_device);
        other.advertise();
        a1s.advertise();
        AddG1CarTest.waitSeconds(2);

        AddGSettingActivity settings = next(AddGSettingActivity.class);
        tap(settings, R.id.ll_stand_pressure_rear);
        // After this pick the saved rear standard reads 262, while the untouched front keeps 240.
        pick(8);
        tap(settings, R.id.btn_gone_save);

        MotorDetial saved = savedVehicle();
        // The serial is the receiver's MAC address with the colons taken out, and the same value
        // becomes the app's stored MAC address.
        assertEquals("A15100000001", saved.getSn());
        assertCar(saved, "G1", IDS);
        assertStandards(saved, 240, 262);
        assertSettingsOf(saved, "PSI", "°C");
        assertCarIds(IDS);
        assertEquals("A15100000001", app.getMacAddress());
        assertMainScreenShows(open(MainActivity.class), saved, "PSI");
    }

    @Test
    public void matchingAgainAfterAReceiverGaveNoReplyPairsTheNextOne() {
        TestActivity pairing = open(TestActivity.class);
        startedServiceRuns(MyBluetoothMultiService.class);
        // A receiver that advertises but never answers the connection.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Created from the adapter directly and not through G1Receiver, so it has a name and an
        // address and nothing else.
        BluetoothDevice silent = adapter.getRemoteDevice("A1:51:00:00:00:02");
        shadowOf(silent).setName("BUGOO_A1S");
        tap(pairing, R.id.tv_match_device);
        // Every LE scan callback the screen registered is fed this device; the list is copied
        // first so a callback that changes the registered set cannot disturb the loop.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(silent, -60, new byte[62]);
        }
        // Ten seconds lets the attempt on the silent device run out before matching starts again;
        // the test only needs the settings screen to open for the second receiver.
        AddG1CarTest.waitSeconds(10);

        G1Receiver a1s = new G1Receiver(app, "BUGOO_A1S", "A1:51:00:00:00:01", IDS[0], IDS[1], IDS[2], IDS[3]);
        tap(pairing, R.id.tv_match_device);
        a1s.advertise();
        AddG1CarTest.waitSeconds(2);
        next(AddGSettingActivity.class);
    }

    @Test
    public void aScanFindingNoReceiverShowsItsTipAndOneStoppedByLeavingShowsItStopped() {
        // Built by hand and not through open, so the test can pause, resume and destroy the screen
        // itself.
        ActivityController<TestActivity> page = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity pairing = page.get();
        tap(pairing, R.id.tv_match_device);
        AddG1CarTest.waitSeconds(10);
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.tv_match_tips).getVisibility());
        assertEquals(pairing.getString(R.string.add_g1_three_match_error_no), text(pairing, R.id.tv_match_tips));
        assertEquals(pairing.getString(R.string.add_g1_three_start_match), text(pairing, R.id.tv_match_device));

        // A second tap while scanning stops it; the pause and resume then check that the stopped
        // state outlasts leaving the screen and coming back.
        tap(pairing, R.id.tv_match_device);
        page.pause().resume();
        assertEquals(pairing.getString(R.string.add_g1_three_start_match), text(pairing, R.id.tv_match_device));
        assertEquals(View.GONE, pairing.findViewById(R.id.iv_matching).getVisibility());
        page.pause().stop().destroy();
    }
}
