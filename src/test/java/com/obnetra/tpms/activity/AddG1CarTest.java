/*
 * Drives the G1 car flow against G1Receiver advertisements. The match page scans for the receiver,
 * and once the scan window has passed the flow moves on to settings and saves the car. The other
 * tests open the match page alone. They check the tips a scan leaves when it finds no receiver or
 * two receivers, and how a scan cut short by leaving the page looks on return.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.addStep.g1.AddGOneActivity;
import com.obnetra.tpms.activity.addStep.g1.AddGSettingActivity;
import com.obnetra.tpms.activity.addStep.g1.AddGThreeActivity;
import com.obnetra.tpms.activity.addStep.g1.AddGTwoActivity;
import com.obnetra.tpms.activity.addcar.SelectCarDeviceActivity;
import com.obnetra.tpms.activity.adddevice.SelectBigDeviceTypeActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.host.G1Receiver;
import com.obnetra.tpms.service.MyBluetoothMultiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AddG1CarTest extends AddFlowTest {
    /**
     * Expected by assertCar in the order front left, front right, rear left, rear right.
     */
    static final String[] IDS = {"11A1A1A1", "22B2B2B2", "33C3C3C3", "44D4D4D4"};

    static void waitSeconds(int seconds) {
        // Advances the paused main looper's clock and runs everything that falls due, so scan
        // timeouts expire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void g1CarPairedThroughItsReceiverIsSavedAndShown() {
        tapAddOnMainScreen();
        tap(next(SelectBigDeviceTypeActivity.class), R.id.img_carId);
        tap(next(SelectCarDeviceActivity.class), R.id.img_BugooG1Id);
        tap(next(AddGOneActivity.class), R.id.tv_next);
        tap(next(AddGTwoActivity.class), R.id.tv_next);

        AddGThreeActivity match = next(AddGThreeActivity.class);
        // Created from the start the match page made, before the scan is begun.
        startedServiceRuns(MyBluetoothMultiService.class);
        G1Receiver receiver = new G1Receiver(app, "BUGOO TPMS", "AA:BB:CC:DD:EE:FF", IDS[0], IDS[1], IDS[2], IDS[3]);
        tap(match, R.id.tv_match_device);
        // One address advertised twice still counts as a single receiver.
        receiver.advertise();
        receiver.advertise();
        // Twelve seconds is longer than the 10-second waits the other tests use to end a scan,
        // after which the settings page opens.
        waitSeconds(12);

        AddGSettingActivity settings = next(AddGSettingActivity.class);
        tap(settings, R.id.tv_press_unit_kpa);
        tap(settings, R.id.ll_stand_pressure_front);
        // Index 6 saves the front as 260, and the untouched rear stays at 240.
        pick(6);
        tap(settings, R.id.btn_gone_save);
        MainActivity home = backOnMainScreen();

        MotorDetial saved = savedVehicle();
        // The serial is the receiver's address with the colons removed.
        assertEquals("AABBCCDDEEFF", saved.getSn());
        assertCar(saved, "G1", IDS);
        assertStandards(saved, 260, 240);
        assertSettingsOf(saved, "KPA", "°C");
        assertCarIds(IDS);
        assertEquals("AABBCCDDEEFF", app.getMacAddress());
        assertMainScreenShows(home, saved, "KPA");
    }

    @Test
    public void aScanFindingNoReceiverOrTwoShowsItsTip() {
        AddGThreeActivity match = open(AddGThreeActivity.class);
        // With nothing advertising, a 10-second wait ends the scan with the no-receiver tip.
        tap(match, R.id.tv_match_device);
        waitSeconds(10);
        assertEquals(View.VISIBLE, match.findViewById(R.id.tv_match_tips).getVisibility());
        assertEquals(match.getString(R.string.add_g1_three_match_error_no), text(match, R.id.tv_match_tips));

        G1Receiver first = new G1Receiver(app, "BUGOO TPMS", "AA:BB:CC:DD:EE:01", IDS[0], IDS[1], IDS[2], IDS[3]);
        G1Receiver second = new G1Receiver(app, "BUGOO TPMS", "AA:BB:CC:DD:EE:02", IDS[3], IDS[2], IDS[1], IDS[0]);
        tap(match, R.id.tv_match_device);
        // Two addresses count as two receivers even though the first is seen twice. The scan
        // therefore ends with the more-than-one tip, and the button returns to its start label.
        first.advertise();
        second.advertise();
        first.advertise();
        waitSeconds(10);
        assertEquals(match.getString(R.string.add_g1_three_match_error_more), text(match, R.id.tv_match_tips));
        assertEquals(match.getString(R.string.add_g1_three_start_match), text(match, R.id.tv_match_device));

        // The next scan counts only the receiver it finds itself.
        tap(match, R.id.tv_match_device);
        first.advertise();
        waitSeconds(10);
        assertEquals(View.INVISIBLE, match.findViewById(R.id.tv_match_tips).getVisibility());
    }

    @Test
    public void aScanStoppedByLeavingThePageShowsItStoppedOnReturn() {
        ActivityController<AddGThreeActivity> page = Robolectric.buildActivity(AddGThreeActivity.class).setup();
        tap(page.get(), R.id.tv_match_device);
        // Pausing stops the scan, so on resume the button shows its start label and the matching
        // image is gone.
        page.pause().resume();
        assertEquals(page.get().getString(R.string.add_g1_three_start_match), text(page.get(), R.id.tv_match_device));
        assertEquals(View.GONE, page.get().findViewById(R.id.iv_matching).getVisibility());
        page.pause().stop().destroy();
    }
}
