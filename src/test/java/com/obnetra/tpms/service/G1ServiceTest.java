/*
 * Tests MyBluetoothMultiService against a G1Receiver at AA:BB:CC:DD:EE:FF whose characteristic
 * values the tests read back with value(). The service is driven three ways: broadcasts whose
 * actions start with PREFIX, EventBus events posted off the main thread, and readings the receiver
 * sends. Each is followed by a second of main-looper time so queued Bluetooth work runs. Results
 * are checked in the TireData and SensorLoseEvent events collected here and in the app's stored
 * ids. They are also checked in PrefsUtils entries keyed by the address without colons and in the
 * broadcasts the service sends back.
 */
package com.obnetra.tpms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;

import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.LearnIdGoneEvent;
import com.obnetra.tpms.bean.LocationGoneEvent;
import com.obnetra.tpms.bean.PressureBalanceEvent;
import com.obnetra.tpms.bean.SensorLoseEvent;
import com.obnetra.tpms.bean.TireData;
import com.obnetra.tpms.constant.BleUuids;
import com.obnetra.tpms.host.G1Receiver;
import com.obnetra.tpms.util.PrefsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class G1ServiceTest {
    /**
     * Every action sent or looked for is this prefix plus a name, and the connect broadcast uses
     * its full action as the extra key too.
     */
    private static final String PREFIX = "com.changhewulian.ble.taiya.";
    private final TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private ServiceController<MyBluetoothMultiService> service;

    @Subscribe
    public void onReading(TireData data) {
        events.add(data);
    }

    @Subscribe
    public void onLoss(SensorLoseEvent event) {
        events.add(event);
    }

    @Before
    public void startService() {
        service = Robolectric.buildService(MyBluetoothMultiService.class).create();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopService() {
        EventBus.getDefault().unregister(this);
        service.destroy();
    }

    /**
     * The receiver exists before the connect broadcast and holds the four ids the service reads
     * from its slots. The broadcast carries the address as its extra.
     */
    private G1Receiver connect(String lf, String rf, String lr, String rr) {
        G1Receiver receiver = new G1Receiver(app, "BUGOO TPMS", "AA:BB:CC:DD:EE:FF", lf, rf, lr, rr);
        app.sendBroadcast(new Intent(PREFIX + "ACTION_GATT_CONNECTED")
                .putExtra(PREFIX + "ACTION_GATT_CONNECTED", "AA:BB:CC:DD:EE:FF"));
        idle();
        return receiver;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Starts or restores a learn. tireIndex picks the wheel (0 front left, 2 rear left below),
     * tireID is the id the wheel had, and the slot UUID goes as a string.
     */
    private void learnBroadcast(String action, int tireIndex, String tireId, UUID slot) {
        app.sendBroadcast(new Intent(PREFIX + action).putExtra("tireIndex", tireIndex)
                .putExtra("tireID", tireId).putExtra("learnUUID", slot.toString()));
        idle();
    }

    /** Posts to the service's BACKGROUND subscribers from a worker, as the screens' main thread does. */
    private static void post(Object event) throws InterruptedException {
        Thread worker = new Thread(() -> EventBus.getDefault().post(event));
        worker.start();
        worker.join();
        idle();
    }

    /**
     * Scans every broadcast the app has sent so far and keeps the last match, or null if there is
     * none; broadcasts() counts matches the same way.
     */
    private Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((PREFIX + action).equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    private int broadcasts(String action) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((PREFIX + action).equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private String reading(int index) {
        // Cuts ", time=" and everything after it, so the timestamp stays out of the comparison;
        // that is why the expected strings lack a closing brace.
        return events.get(index).toString().replaceAll(", time=.*", "");
    }

    @Test
    public void decodesTheReceiversSevenByteReadings() {
        G1Receiver receiver = connect("11111111", "22222222", "33333333", "44444444");
        receiver.send("1A2B3C4D", 356, 22, true);
        receiver.send("1A2B3C4D", -90, -40, false);
        // 356 kPa with low battery gives lowPower 1. In the next reading -90 kPa is clamped to 0,
        // while -40 °C is kept.
        assertEquals("TireData{tireId='1A2B3C4D', pressure=356, temperature=22, lowPower=1", reading(0));
        assertEquals("TireData{tireId='1A2B3C4D', pressure=0, temperature=-40, lowPower=0", reading(1));
    }

    @Test
    public void readsTheFourIdSlotsAndRefillsAnEmptyOneFromTheSavedId() {
        // The saved id key is the address without colons plus _RRID. The 00000000 rear-right slot
        // counts as empty and is filled from that key, both in the app and in the receiver's slot
        // Cb08.
        PrefsUtils.putString(app, "AABBCCDDEEFF_RRID", "5555AAAA");
        G1Receiver receiver = connect("11111111", "22222222", "33333333", "00000000");
        assertEquals("11111111", app.getFrontLeftId());
        assertEquals("22222222", app.getFrontRightId());
        assertEquals("33333333", app.getRearLeftId());
        assertEquals("5555AAAA", app.getRearRightId());
        assertEquals("5555AAAA", receiver.value(BleUuids.uuidCb08));
        // Ids read from the slots are saved under the same address key, here the front right one
        // as _RFID.
        assertEquals("22222222", PrefsUtils.getString(app, "AABBCCDDEEFF_RFID"));
        // The device-type report carries G1, the address without colons as sn, and type 4.
        Intent type = lastBroadcast("ACTION_DEVICE_TYPE1");
        assertEquals("G1", type.getStringExtra("USER_DEVICE_TYPE"));
        assertEquals("AABBCCDDEEFF", type.getStringExtra("sn"));
        assertEquals(4, type.getIntExtra("type", 0));
    }

    @Test
    public void writesTheUsersLimitsOnConnectAndKeepsPushedLimitsThroughASwap() throws InterruptedException {
        // Front 250 kPa with +30%/-20% and rear 200 kPa with +50%/-10% give limits of 325, 200,
        // 300 and 180 kPa. The encoding noted below adds 100 to each.
        app.setFrontStandardKpa(250);
        app.setMaxPercentFront(.3f);
        app.setMinPercentFront(.2f);
        app.setRearStandardKpa(200);
        app.setMaxPercentRear(.5f);
        app.setMinPercentRear(.1f);
        G1Receiver receiver = connect("11111111", "22222222", "33333333", "44444444");
        // UINT16 little-endian kPa + 100: 425, 300, 400, 280.
        assertEquals("A901", receiver.value(BleUuids.uuidCb09));
        assertEquals("2C01", receiver.value(BleUuids.uuidCb0A));
        assertEquals("9001", receiver.value(BleUuids.uuidCb0B));
        assertEquals("1801", receiver.value(BleUuids.uuidCb0C));

        Map<UUID, Integer> limits = new HashMap<>();
        limits.put(BleUuids.uuidCb09, 420);
        limits.put(BleUuids.uuidCb0F, 75);
        limits.put(BleUuids.uuidCb10, -5);
        PressureBalanceEvent pushed = new PressureBalanceEvent();
        pushed.setValue(limits);
        // Pushed limits are written as given, with no 100 added: 420 is 0x01A4, sent as A401. The
        // temperature slots take one signed byte each, 75 as 4B and -5 as FB.
        post(pushed);
        assertEquals("A401", receiver.value(BleUuids.uuidCb09));
        assertEquals("4B", receiver.value(BleUuids.uuidCb0F));
        assertEquals("FB", receiver.value(BleUuids.uuidCb10));

        Map<UUID, String> swap = new HashMap<>();
        swap.put(BleUuids.uuidCb05, "22222222");
        swap.put(BleUuids.uuidCb06, "11111111");
        // The swap writes the exchanged ids into slots Cb05 and Cb06, and the app's front ids
        // follow. The pushed front maximum A401 is not replaced by the value written on connect.
        post(new LocationGoneEvent(swap, 0, 1));
        assertEquals("22222222", receiver.value(BleUuids.uuidCb05));
        assertEquals("22222222", app.getFrontLeftId());
        assertEquals("11111111", app.getFrontRightId());
        assertEquals("A401", receiver.value(BleUuids.uuidCb09));
    }

    @Test
    public void reReadsEachIdSlotOnceAfterASwapOnAReconnectedReceiver() throws InterruptedException {
        // The first link is dropped before a second receiver connects at the same address, so the
        // service has seen two connections to it.
        connect("11111111", "22222222", "33333333", "44444444").disconnect();
        connect("11111111", "22222222", "33333333", "44444444");
        int typeReports = broadcasts("ACTION_DEVICE_TYPE1");
        Map<UUID, String> swap = new HashMap<>();
        swap.put(BleUuids.uuidCb05, "22222222");
        swap.put(BleUuids.uuidCb06, "11111111");
        post(new LocationGoneEvent(swap, 0, 1));
        assertEquals("22222222", app.getFrontLeftId());
        // The swap brings exactly one more device-type report, so the dropped link adds no report
        // of its own.
        assertEquals(typeReports + 1, broadcasts("ACTION_DEVICE_TYPE1"));
    }

    @Test
    public void reportsOnlyTheSensorSilentForTenMinutesAsLost() {
        G1Receiver receiver = connect("11111111", "22222222", "33333333", "44444444");
        receiver.send("11111111", 240, 20, false);
        receiver.send("22222222", 240, 20, false);
        receiver.send("33333333", 240, 20, false);
        // After ten minutes the last event is the loss report. Only rear right, the one sensor
        // that sent nothing since connecting, is flagged, and the message argument prints the
        // event if the check fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        String loss = events.get(events.size() - 1).toString();
        assertTrue(loss, loss.contains("sensorLF=false, sensorRF=false, sensorLR=false, sensorRR=true"));
    }

    @Test
    public void learnsRestoresAndWritesIdsWithTheRightResults() throws InterruptedException {
        post(new LearnIdGoneEvent(BleUuids.uuidCb06, "ABCDEF01"));
        learnBroadcast("ACTION_LEARNMODE_ID", 0, "11111111", BleUuids.uuidCb05);
        // With no receiver connected, a learn start is answered with success false.
        assertFalse(lastBroadcast("STATE_LEARN_SUCCESS").getBooleanExtra("success", true));

        G1Receiver receiver = connect("11111111", "22222222", "33333333", "44444444");
        post(new LearnIdGoneEvent(BleUuids.uuidCb06, "ABCDEF01"));
        // Once connected, the same event writes the id straight into slot Cb06.
        assertEquals("ABCDEF01", receiver.value(BleUuids.uuidCb06));

        // Every GATT opened to the address is listed; the last one is the live link whose write
        // result the test switches.
        List<BluetoothGatt> links = shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()
                .getRemoteDevice("AA:BB:CC:DD:EE:FF")).getBluetoothGatts();
        learnBroadcast("ACTION_LEARNMODE_ID", 0, "11111111", BleUuids.uuidCb05);
        // Starting a learn clears the slot to 00000000 until a sensor is learned.
        assertEquals("00000000", receiver.value(BleUuids.uuidCb05));
        // The learned id's write meets a busy link; learning again afterwards still writes the id.
        shadowOf(links.get(links.size() - 1)).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        receiver.send("5555AAAA", 200, 20, false);
        receiver.send("5555AAAA", 100, 20, false);
        idle();
        shadowOf(links.get(links.size() - 1)).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        // With writes succeeding again, a new learn and the same 200-to-100 kPa drop put 5555AAAA
        // into Cb05, report success and update the app's front left id.
        learnBroadcast("ACTION_LEARNMODE_ID", 0, "11111111", BleUuids.uuidCb05);
        receiver.send("5555AAAA", 200, 20, false);
        receiver.send("5555AAAA", 100, 20, false);
        idle();
        assertEquals("5555AAAA", receiver.value(BleUuids.uuidCb05));
        assertTrue(lastBroadcast("STATE_LEARN_SUCCESS").getBooleanExtra("success", false));
        assertEquals("5555AAAA", app.getFrontLeftId());

        learnBroadcast("ACTION_LEARNMODE_ID", 2, "33333333", BleUuids.uuidCb07);
        // The recover action puts the previous id back into the slot and reports
        // STATE_DEFAULT_SUCCESS. It also saves the id to the app and to the _LRID entry.
        learnBroadcast("ACTION_RECOVER_LEARN_ID", 2, "33333333", BleUuids.uuidCb07);
        assertEquals("33333333", receiver.value(BleUuids.uuidCb07));
        assertTrue(lastBroadcast("STATE_DEFAULT_SUCCESS").getBooleanExtra("success", false));
        assertEquals("33333333", app.getRearLeftId());
        assertEquals("33333333", PrefsUtils.getString(app, "AABBCCDDEEFF_LRID"));

        shadowOf(links.get(links.size() - 1)).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        learnBroadcast("ACTION_LEARNMODE_ID", 1, "22222222", BleUuids.uuidCb06);
        // With the link busy, starting a learn reports failure before any reading arrives.
        assertFalse(lastBroadcast("STATE_LEARN_SUCCESS").getBooleanExtra("success", true));
    }
}
