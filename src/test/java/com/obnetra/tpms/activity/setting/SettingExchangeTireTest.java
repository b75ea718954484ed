/*
 * Drives the tyre-swap screen of a four-wheel FreeGo car by tapping two tyres and confirming the
 * popup. The swap is then checked in three places: the screen's id labels, the saved row and the
 * app's current ids. The second test continues with the back press, which offers a voice sync
 * before the screen finishes. It then destroys the screen, after which the default EventBus must
 * hold no LocationGoneEvent subscriber. Each test starts from a vehicle saved by saveVehicle,
 * whose id arguments give the starting positions.
 */
package com.obnetra.tpms.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obnetra.tpms.R;
import com.obnetra.tpms.activity.setting.exchange_tire.ExchangeTireActivity;
import com.obnetra.tpms.activity.setting.syncvoice.SettingSyncVoiceCarActivity;
import com.obnetra.tpms.bean.LocationGoneEvent;
import com.obnetra.tpms.bean.MotorDetial;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class SettingExchangeTireTest extends SettingBaseTest {

    @Test
    public void freeGoCarSwapsTwoTyresOnTheScreenInTheSettingsAndInTheSavedCar() {
        // Ids go front left, front right, rear left, rear right; the third argument is false here
        // and true in the test that sees the sync offer on back.
        saveVehicle(4, "FreeGo", false, "61111", "62222", "63333", "64444");
        ExchangeTireActivity screen = openFromHub(R.id.rl_exchange_tyreId);

        screen.findViewById(R.id.ll_tyre_lf).performClick();
        screen.findViewById(R.id.ll_tyre_rr).performClick();
        assertEquals("Swap the positions of Front left and Rear right?", popupText());
        tapInPopup(string(R.string.btn_ok));

        assertEquals("64444", text(screen, R.id.tv_fl_id));
        assertEquals("61111", text(screen, R.id.tv_rr_id));
        MotorDetial row = savedRow();
        // Only front left and rear right trade ids (61111 and 64444); the other two stay put, so
        // the joined string reads 64444/62222/63333/61111 in both the row and the app.
        assertEquals("64444/62222/63333/61111", row.getFrontLeft() + "/" + row.getFrontRight() + "/" + row.getRearLeft() + "/" + row.getRearRight());
        assertEquals("64444/62222/63333/61111", app.getFrontLeftId() + "/" + app.getFrontRightId() + "/" + app.getRearLeftId() + "/" + app.getRearRightId());
    }

    @Test
    public void swapOffersTheVoiceSyncOnBackAndLeavingStopsListeningToTheReceiver() {
        saveVehicle(4, "FreeGo", true, "61111", "62222", "63333", "64444");
        ExchangeTireActivity screen = openFromHub(R.id.rl_exchange_tyreId);
        screen.findViewById(R.id.ll_tyre_rf).performClick();
        screen.findViewById(R.id.ll_tyre_rl).performClick();
        tapInPopup(string(R.string.btn_ok));

        pressBack(screen);
        // Back alone does not finish the screen while the sync dialog is up; confirming it both
        // starts the car sync screen and finishes this one.
        assertFalse(screen.isFinishing());
        tapInDialog(string(R.string.dialog_setting_sync_ok));
        assertEquals(SettingSyncVoiceCarActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        // Destroying the screen must unregister it, or a later LocationGoneEvent would still reach
        // a dead activity.
        destroy(screen);
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(LocationGoneEvent.class));
    }
}
