/*
 * Walks the tire-monitor settings screen the way a user reaches it, from the monitor through the
 * settings hub, and checks what each change does to the screen, to the values the app keeps and to
 * the saved vehicle row. Robolectric does not launch the activities a screen starts, so each next
 * screen is opened by hand from the intent the previous one recorded. A result is handed back with
 * receiveResult. The first test covers a switch to BAR, a picked standard and the advanced limits.
 * The second covers kPa and PSI picks, the factory restore and the back path with and without
 * voice.
 */
package com.obnetra.tpms.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.MainActivity;
import com.obnetra.tpms.host.FreeGoSensors;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.activity.setting.tirevaluesetting.MonitorAdvanceSetting;
import com.obnetra.tpms.activity.setting.tirevaluesetting.TireMonitorSettingActivity;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.bean.UnitChangeEvent;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingTireMonitorTest extends SettingBaseTest {
    /**
     * Filled by onUnitChange with one "pressure temperature" string per UnitChangeEvent. Only the
     * second test registers this object, through subscribe(this), so the list stays empty in the
     * first.
     */
    private final List<String> unitChanges = new ArrayList<>();

    @Subscribe
    public void onUnitChange(UnitChangeEvent event) {
        unitChanges.add(event.getPressureUnit() + " " + event.getTempUnit());
    }

    @Test
    public void unitChangeRelabelsTheMonitorAndPressuresPickedInBarAndAdvancedLimitsAreSaved() {
        // The vehicle is saved without voice (false), so leaving the screen later finishes it with
        // no sync dialog.
        saveVehicle(3, "FreeGo", false, "61111", "62222");
        ServiceController<BeaconBluetoothService> sensors = Robolectric.buildService(BeaconBluetoothService.class).create();
        MainActivity monitor = open(MainActivity.class, null);
        FreeGoSensors.advertise(sensors.get(), "61111", 240, 25, false);
        // PSI is the unit until one is chosen, and 240 kPa is about 34.8 PSI, shown rounded as 35.
        assertEquals("35", text(monitor, R.id.tv_press_front));
        monitor.findViewById(R.id.iv_right).performClick();
        MotorAppSettingActivity hub = open(MotorAppSettingActivity.class, shadowOf(monitor).getNextStartedActivity());
        hub.findViewById(R.id.rl_tyre_setting).performClick();
        TireMonitorSettingActivity screen = open(TireMonitorSettingActivity.class, shadowOf(hub).getNextStartedActivity());
        assertEquals("35 PSI", text(screen, R.id.tv_stand_front));

        screen.findViewById(R.id.rl_unit_press).performClick();
        tapInDialog(string(R.string.dialog_sheet_press_unit_BAR));
        assertEquals("2.4 BAR", text(screen, R.id.tv_stand_front));
        // The front range is the 2.4 BAR standard minus and plus 25%: 1.8 and 3.0.
        assertEquals("1.8~3.0 BAR", text(screen, R.id.tv_press_rang_front));
        assertEquals("BAR", app.getPressureUnit());
        // The monitor, still open behind the settings screens, relabels its last reading too, so
        // the unit change reaches beyond the settings screen.
        assertEquals("2.4", text(monitor, R.id.tv_press_front));
        assertEquals("BAR", text(monitor, R.id.tv_press_unit_front));
        sensors.destroy();

        screen.findViewById(R.id.rl_stand_front).performClick();
        pick("2.1");
        assertEquals("2.1 BAR", text(screen, R.id.tv_stand_front));
        // The pick is made in BAR but kept in kPa: 2.1 BAR is stored as 210.
        assertEquals(210, app.getFrontStandardKpa());

        titleRight(screen);
        // Robolectric only records a startActivityForResult call; the request keeps the intent
        // needed later to hand the result back.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        MonitorAdvanceSetting advanced = open(MonitorAdvanceSetting.class, request.intent);
        // The advanced screen starts from the new 210 kPa standard: 210 plus 25% is 262.5 kPa,
        // shown as 2.6 BAR.
        assertEquals("2.6 BAR", text(advanced, R.id.tv_max_front));
        advanced.findViewById(R.id.rl_max_press_front).performClick();
        // The picked value is a fraction, not a pressure: 0.1 makes the front maximum 210 × 1.1 =
        // 231 kPa, shown as 2.3 BAR.
        pick("0.1");
        assertEquals("2.3 BAR", text(advanced, R.id.tv_max_front));
        advanced.findViewById(R.id.rl_max_temp).performClick();
        pick("75");
        titleLeft(advanced);
        // The advanced screen's result is passed back by hand. The lower bound 1.6 comes from 210
        // × 0.75 = 157.5 kPa.
        shadowOf(screen).receiveResult(request.intent, shadowOf(advanced).getResultCode(), shadowOf(advanced).getResultIntent());
        assertEquals("1.6~2.3 BAR", text(screen, R.id.tv_press_rang_front));
        assertEquals(string(R.string.tire_monitor_temp_below) + "75°C", text(screen, R.id.tv_temp_rang));
        assertEquals(75, app.getMaxTemp());

        titleLeft(screen);
        // The back arrow writes the changes into the saved row. The front standard and limits
        // change, while the untouched rear standard stays 240.
        MotorDetial row = savedRow();
        assertEquals(210, row.getFrontStand());
        assertEquals(240, row.getRearStand());
        assertEquals(0.1f, row.getMaxPercentF(), 0f);
        assertEquals(75, row.getMaxTemp());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void psiPickIsSavedInKpaRestoreResetsUnitsTooAndBackOffersTheVoiceSync() {
        // This vehicle has voice (true), so leaving the screen asks about voice sync before it
        // closes.
        saveVehicle(3, "FreeGo", true, "61111", "62222");
        // Starts in kPa and °F with a 75 °C limit, so the restore below has units and a limit to
        // reset.
        app.setPressureUnit("KPA");
        app.setTempUnit("°F");
        app.setMaxTemp(75);
        subscribe(this);
        TireMonitorSettingActivity screen = openFromHub(R.id.rl_tyre_setting);
        assertEquals("240 KPA", text(screen, R.id.tv_stand_rear));
        screen.findViewById(R.id.rl_stand_rear).performClick();
        // In kPa the picked number is stored as it is.
        pick("250");
        assertEquals(250, app.getRearStandardKpa());

        screen.findViewById(R.id.tv_restore).performClick();
        // Restore puts the units back to PSI and °C and posts exactly one UnitChangeEvent carrying
        // both. It also returns the rear standard to 240 kPa, shown as 35 PSI.
        tapInDialog(string(R.string.dialog_restore_factory_ok));
        assertEquals("35 PSI", text(screen, R.id.tv_stand_rear));
        assertEquals("PSI", app.getPressureUnit());
        assertEquals("°C", app.getTempUnit());
        assertEquals(List.of("PSI °C"), unitChanges);
        assertEquals(240, app.getRearStandardKpa());
        screen.findViewById(R.id.rl_unit_temp).performClick();
        tapInDialog(string(R.string.dialog_sheet_temp_unit_f));
        // The limit is back at 80 °C as well, not the 75 set above: 80 × 9/5 + 32 = 176 °F.
        assertEquals(string(R.string.tire_monitor_temp_below) + "176°F", text(screen, R.id.tv_temp_rang));

        screen.findViewById(R.id.rl_stand_rear).performClick();
        pick("30");
        // A PSI pick is stored in kPa with the fraction dropped: 30 PSI is about 206.8 kPa, saved
        // as 206.
        assertEquals(206, app.getRearStandardKpa());

        // With voice, back does not finish the screen at once. The row is already saved while the
        // sync dialog is open, and cancelling the dialog finishes the screen.
        pressBack(screen);
        assertFalse(screen.isFinishing());
        assertEquals(206, savedRow().getRearStand());
        tapInDialog(string(R.string.dialog_setting_sync_cancle));
        assertTrue(screen.isFinishing());

        // With no saved vehicle, back closes the screen without the sync dialog.
        dao.deleteAll();
        TireMonitorSettingActivity unsaved = open(TireMonitorSettingActivity.class, null);
        pressBack(unsaved);
        assertTrue(unsaved.isFinishing());
    }
}
