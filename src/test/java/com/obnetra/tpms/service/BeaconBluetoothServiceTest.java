/*
 * Runs BeaconBluetoothService under Robolectric and feeds it sensor advertisements through
 * FreeGoSensors, collecting what it posts on the default EventBus. Each test gets a newly created
 * service and registers this class for TireData and learn results, undoing both afterwards. The
 * tests cover the beacon layout the scan uses and how each advertisement becomes a TireData. They
 * also cover the learn mode that LearnIdEvent posts start and cancel: which sensor gets learned,
 * the one-minute failure and cancelling.
 */
package com.obnetra.tpms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.obnetra.tpms.bean.LearnIdEvent;
import com.obnetra.tpms.bean.TireData;
import com.obnetra.tpms.host.FreeGoSensors;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.service.ScanState;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconBluetoothServiceTest {
    private ServiceController<BeaconBluetoothService> service;
    private final List<TireData> readings = new ArrayList<>();
    private final List<LearnIdEvent> learnResults = new ArrayList<>();

    @Subscribe
    public void onReading(TireData data) {
        readings.add(data);
    }

    @Subscribe
    public void onLearn(LearnIdEvent event) {
        // Keeps only events whose des is 0. The learn requests the test posts itself are not
        // recorded, as the empty list before the first learned sensor shows.
        if (event.getDes() == 0) {
            learnResults.add(event);
        }
    }

    @Before
    public void startService() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // One BeaconManager per app process: each test has a new app.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        service = Robolectric.buildService(BeaconBluetoothService.class).create();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopService() {
        EventBus.getDefault().unregister(this);
        service.destroy();
    }

    private void advertise(String id, int kpa, int celsius, boolean lowBattery) {
        FreeGoSensors.advertise(service.get(), id, kpa, celsius, lowBattery);
    }

    private static void postFromWorker(final Object event) throws InterruptedException {
        // Joining the worker means any subscriber EventBus runs on the posting thread has finished
        // before the test checks results. EventBus does this for BACKGROUND mode when the post
        // comes from off the main thread.
        Thread worker = new Thread(() -> EventBus.getDefault().post(event));
        worker.start();
        worker.join();
    }

    @Test
    public void scansWithTheSensorsLayout() {
        // Runs pending main-looper work first, then reads the parsers back from AltBeacon's saved
        // ScanState.
        shadowOf(Looper.getMainLooper()).idle();
        BeaconParser parser = ScanState.restore(service.get()).getBeaconParsers().iterator().next();
        // In AltBeacon's layout syntax this matches bytes 2-3 against 0215. It takes identifiers
        // at 4-19, 20-21 and 22-23, the power byte at 24 and one data byte at 25.
        assertEquals("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25", parser.getLayout());
    }

    @Test
    public void postsEachSensorReadingAsTireData() {
        advertise("61A2B", 240, 25, false);
        advertise("11C3D", 202, 28, false);
        advertise("00FF0", 240, 20, false);
        advertise("600FF", 100, -3, true);

        assertEquals(4, readings.size());
        assertReading(readings.get(0), "61A2B", 240, 25, 0);
        assertReading(readings.get(1), "11C3D", 202, 28, 0);
        assertReading(readings.get(2), "00FF0", 240, 20, 0);
        // A reading of -3 °C is reported as 0, and the low-battery flag becomes lowPower 1.
        assertReading(readings.get(3), "600FF", 100, 0, 1);
    }

    private static void assertReading(TireData data, String id, int kpa, int celsius, int lowPower) {
        assertEquals(id, data.getTireId());
        assertEquals(kpa, data.getPressure());
        assertEquals(celsius, data.getTemperature());
        assertEquals(lowPower, data.getLowPower());
    }

    @Test
    public void learnsTheSensorSeenAboveAndBelowTheThresholds() throws InterruptedException {
        advertise("61111", 100, 20, false);
        // Learning starts here. 62222 at 200 and 63333 at 160 produce nothing; 61A2B is learned
        // only once it shows 100 kPa after 200 kPa.
        postFromWorker(new LearnIdEvent(1, 0, "began learn"));
        advertise("62222", 200, 20, false);
        advertise("61A2B", 200, 20, false);
        advertise("63333", 160, 20, false);
        assertTrue(learnResults.isEmpty());

        advertise("61A2B", 100, 20, false);

        assertEquals(1, learnResults.size());
        assertEquals(1, learnResults.get(0).getStatus());
        assertEquals("61A2B", learnResults.get(0).getLearnId());
        // Once a sensor is learned the session is over, so 62222 dropping to 100 adds no second
        // result.
        advertise("62222", 100, 20, false);
        assertEquals(1, learnResults.size());

        postFromWorker(new LearnIdEvent(1, 0, "began learn"));
        // In a new session a single 200 kPa reading without a later drop learns nothing.
        advertise("61A2B", 200, 20, false);
        assertEquals(1, learnResults.size());
    }

    @Test
    public void reportsFailureWhenNothingIsLearnedInAMinuteAndStopsOnCancel() throws InterruptedException {
        postFromWorker(new LearnIdEvent(1, 0, "began learn"));
        // Nothing is learned in the 61 s after a start, so one result with status 2 follows;
        // status 1 marks a learned sensor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, learnResults.size());
        assertEquals(2, learnResults.get(0).getStatus());

        postFromWorker(new LearnIdEvent(1, 0, "began learn"));
        // After a cancel, neither a 200-to-100 kPa drop nor another 61 s brings a result, so
        // cancelling stops both the learning and its timeout.
        postFromWorker(new LearnIdEvent(1, 2, "cancle learn"));
        advertise("61A2B", 200, 20, false);
        advertise("61A2B", 100, 20, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, learnResults.size());
    }
}
