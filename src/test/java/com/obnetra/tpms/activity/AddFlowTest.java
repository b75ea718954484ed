/*
 * Base for Robolectric tests that walk the add-vehicle screens. tapAddOnMainScreen opens
 * MainActivity and backgrounds it. next builds each screen from the intent the previous one
 * started, and startedServiceRuns creates the services those screens start. backOnMainScreen
 * brings the main screen back after the flow. Every controller is recorded, so closeEverything can
 * destroy what is left, and the assert helpers compare the single saved MotorDetial with the app
 * settings and the main screen.
 */
package com.obnetra.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.host.FreeGoSensors;
import com.obnetra.tpms.host.QrCamera;
import com.obnetra.tpms.service.BeaconBluetoothService;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.zxing.app.CaptureActivity;

import org.altbeacon.beacon.BeaconManager;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The add screens as the user goes through them, and the checks of what they leave behind. */
public abstract class AddFlowTest {
    /**
     * Taken from Robolectric, so it is the same application instance the screens and services see.
     */
    final TpmsApplication app = (TpmsApplication) RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Kept apart from screens because backOnMainScreen must restart this very controller.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by subclasses from startedServiceRuns. deflateWhileLearning sends readings to it, so it
     * must be set before that call.
     */
    BeaconBluetoothService beacons;
    private final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void phoneWithBluetoothLeAndCamera() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Static state outlives a test's application. Clearing BeaconManager's instance, the DAO
        // master and the cached toast keeps an earlier test's objects from being reused.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
        ToastUtils.toast = null;
    }

    @After
    public void closeEverything() {
        for (ActivityController<?> screen : screens) {
            // Screens that closeFinishedScreens already destroyed are skipped.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
        ToastUtils.toast = null;
    }

    /** The service of this class the app started last, created as the system would. */
    <S extends Service> S startedServiceRuns(Class<S> serviceClass) {
        Intent started = null;
        // Drains the whole queue of started services and keeps the last intent for serviceClass.
        // Earlier starts and other services' starts are used up and are not seen by later calls.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (serviceClass.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
            }
        }
        // The service is only created from that intent; onStartCommand is not run.
        ServiceController<S> service = Robolectric.buildService(serviceClass, started).create();
        services.add(service);
        return service.get();
    }

    /** The main screen, whose add button the user taps; the screen then goes to the background. */
    void tapAddOnMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        main.get().findViewById(R.id.tv_add).performClick();
        // Paused and stopped, as the system does while the next screen covers it.
        main.pause().stop();
    }

    /** Back on the main screen once the add screens have finished. */
    MainActivity backOnMainScreen() {
        closeFinishedScreens();
        // restart then resume is the lifecycle a stopped activity goes through when it returns to
        // the front.
        return main.restart().resume().get();
    }

    /** A screen opened on its own, as a rule test needs it. */
    <T extends Activity> T open(Class<T> screenClass) {
        ActivityController<T> screen = Robolectric.buildActivity(screenClass).setup();
        screens.add(screen);
        return screen.get();
    }

    /** The screen the last one started, started as the system would. */
    <T extends Activity> T next(Class<T> screenClass) {
        // Screens that finished are destroyed first, so their onDestroy has run before the next
        // screen is built.
        closeFinishedScreens();
        // Pops the oldest queued start, so each call uses up one intent. The assert fails if the
        // screen started something else.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(screenClass, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private void closeFinishedScreens() {
        // Idling first lets posted finish calls run, so isFinishing reflects them.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> screen : screens) {
            if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /**
     * The scanner the screen opened is held over a QR code of text; its result goes back to the
     * screen as the system hands it.
     */
    void scanQr(Activity screen, String text) {
        CaptureActivity scanner = next(CaptureActivity.class);
        QrCamera.show(scanner, text);
        // The scanner's own intent is the one the screen started for result, so the shadow can
        // match it to the screen's request code.
        Intent opened = scanner.getIntent();
        shadowOf(screen).receiveResult(opened, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idles so that work the click posted runs before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types text into the open dialog's input and taps its button labelled button. */
    static void enterInDialog(String text, String button) {
        // Only the latest dialog is searched, and the first visible EditText in it gets the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, null)).setText(text);
        tapInDialog(button);
    }

    static void tapInDialog(String label) {
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the open picker's wheel to the option at index and confirms it. */
    static void pick(int index) {
        // index is set as the picker's value, so it has to be a value inside the picker's range.
        // The first visible Button in the dialog then confirms it. Unlike tap, this does not idle
        // the looper.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) find(root, NumberPicker.class, null)).setValue(index);
        find(root, Button.class, null).performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Searches depth-first in child order, and the first match wins. Only each view's own
     * visibility flag is checked. When label is given, type must be TextView or a subclass,
     * because the view is cast to read its text.
     */
    private static View find(View view, Class<?> type, String label) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE
                && (label == null || label.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The user deflates the sensor's tyre while the app learns: the sensor reports a full and then
     * a low pressure, until the screen shows the learned id (the learn start reaches the service
     * on EventBus's background thread).
     */
    void deflateWhileLearning(Activity screen, int idView, String id) throws InterruptedException {
        // Runs at most 200 rounds of about 10 ms, roughly two seconds of real time, and stops as
        // soon as the id view shows id. If it never does, the loop just ends and the caller's
        // asserts report it.
        for (int i = 0; i < 200 && !text(screen, idView).equals(id); i++) {
            FreeGoSensors.advertise(beacons, id, 240, 20, false);
            FreeGoSensors.advertise(beacons, id, 110, 20, false);
            // Idling runs what the readings posted to the main thread. The sleep gives real time
            // to work off the main thread, which idling does not advance.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static MotorDetial savedVehicle() {
        List<MotorDetial> rows = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao().loadAll();
        // Exactly one vehicle row must exist.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    static void assertStandards(MotorDetial saved, int front, int rear) {
        // The .25 thresholds and maximum temperature 80 are fixed here because no test changes
        // them; only the two standards vary.
        assertEquals(front, saved.getFrontStand());
        assertEquals(rear, saved.getRearStand());
        assertEquals(.25f, saved.getMaxPercentF(), 0f);
        assertEquals(.25f, saved.getMinPercentF(), 0f);
        assertEquals(.25f, saved.getMaxPercentR(), 0f);
        assertEquals(.25f, saved.getMinPercentR(), 0f);
        assertEquals(80, saved.getMaxTemp());
    }

    void assertSettingsOf(MotorDetial saved, String pressureUnit, String tempUnit) {
        // Each saved column must be mirrored in the application's current settings, with the
        // thresholds at .25 there too.
        assertEquals(saved.getSn(), app.getSelectedMotorId());
        assertEquals(saved.getType(), app.getMotorType());
        assertEquals(saved.getDeviceType(), app.getDeviceModel());
        assertEquals(saved.getNickName(), app.getNickName());
        assertEquals(pressureUnit, app.getPressureUnit());
        assertEquals(tempUnit, app.getTempUnit());
        assertEquals(saved.getFrontStand(), app.getFrontStandardKpa());
        assertEquals(saved.getRearStand(), app.getRearStandardKpa());
        assertEquals(.25f, app.getMaxPercentFront(), 0f);
        assertEquals(.25f, app.getMinPercentFront(), 0f);
        assertEquals(.25f, app.getMaxPercentRear(), 0f);
        assertEquals(.25f, app.getMinPercentRear(), 0f);
    }

    static void assertMainScreenShows(MainActivity screen, MotorDetial saved, String pressureUnit) {
        // A hidden no-vehicle view and visible tyre data show that the main screen picked up the
        // saved vehicle.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_no_motor).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_tire_data).getVisibility());
        assertEquals(saved.getNickName(), text(screen, R.id.tv_title));
        assertEquals(pressureUnit, text(screen, R.id.tv_press_unit_front));
    }

    /**
     * A car is type 4 with nickname Car. sensors is in the order front left, front right, rear
     * left, rear right.
     */
    static void assertCar(MotorDetial saved, String model, String[] sensors) {
        assertEquals(4, saved.getType());
        assertEquals("Car", saved.getNickName());
        assertEquals(model, saved.getDeviceType());
        assertEquals(sensors[0], saved.getFrontLeft());
        assertEquals(sensors[1], saved.getFrontRight());
        assertEquals(sensors[2], saved.getRearLeft());
        assertEquals(sensors[3], saved.getRearRight());
    }

    void assertCarIds(String[] sensors) {
        assertEquals(sensors[0], app.getFrontLeftId());
        assertEquals(sensors[1], app.getFrontRightId());
        assertEquals(sensors[2], app.getRearLeftId());
        assertEquals(sensors[3], app.getRearRightId());
    }
}
