/*
 * Shared setup for the settings tests: a phone with Bluetooth LE and with location and camera
 * permissions, a fresh greenDAO store, a saved vehicle mirrored into the app's selected-vehicle
 * settings, and helpers that open screens and press their buttons. Every screen opened through
 * open is kept in opened, and every EventBus subscriber registered through subscribe is kept in
 * subscribers, so closeScreens can unregister and destroy them after each test. The tap helpers
 * find views by the text they show, so tests can press dialog and popup buttons that have no ids.
 */
package com.obnetra.tpms.activity.setting;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnetra.tpms.base.TpmsApplication;
import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;
import com.obnetra.tpms.util.ToastUtils;

import org.altbeacon.beacon.BeaconManager;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** A saved vehicle, its settings hub and the user's taps on the settings screens' dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingBaseTest {
    protected TpmsApplication app;
    protected MotorDetialDao dao;
    /**
     * Controllers of every screen open opened, destroyed in closeScreens unless already destroyed.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private final List<Object> subscribers = new ArrayList<>();

    @Before
    public void phoneWithPermissions() {
        app = (TpmsApplication) RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Turns the default adapter on so screens find Bluetooth enabled.
        BluetoothAdapter.getDefaultAdapter().enable();
        ToastUtils.toast = null;
        // Clears BeaconManager's static singleton so a test does not reuse the one a previous test
        // created.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        // Clears the session singleton's daoMaster so the DAO fetched next is not a previous
        // test's.
        ReflectionHelpers.setField(DaoSessionManager.getInstance(), "daoMaster", null);
        dao = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
    }

    @After
    public void closeScreens() {
        for (Object subscriber : subscribers) {
            // Unregistered here because the EventBus default instance outlives the test.
            EventBus.getDefault().unregister(subscriber);
        }
        for (ActivityController<?> controller : opened) {
            // Screens a test already destroyed through destroy are skipped, so none is destroyed
            // twice.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
    }

    protected void subscribe(Object subscriber) {
        EventBus.getDefault().register(subscriber);
        subscribers.add(subscriber);
    }

    /** Saves a vehicle the way the add-vehicle screens do: its row, then the settings of the selected one. */
    protected MotorDetial saveVehicle(int type, String model, boolean hasVoice, String... ids) {
        // Two IDs build a front-and-rear row and four build a four-wheel row; one or three IDs
        // throw ArrayIndexOutOfBoundsException and more than four ignore the rest. Every row uses
        // the serial SN00000001, so a second call replaces the first.
        MotorDetial row = ids.length == 2
                ? new MotorDetial("SN00000001", type, "Mine", model, ids[0], ids[1], 240, .25f, .25f, 240, .25f, .25f, 80)
                : new MotorDetial("SN00000001", type, "Mine", model, ids[0], ids[1], ids[2], ids[3], 240, .25f, .25f, 240, .25f, .25f, 80);
        row.setHasVoice(hasVoice);
        dao.insertOrReplace(row);
        // The app's selected-vehicle settings are filled from the row, so screens that read the
        // app and screens that read the store see the same vehicle.
        app.setSelectedMotorId(row.getSn());
        app.setFrontTyreId(row.getFront());
        app.setRearTyreId(row.getRear());
        app.setFrontLeftId(row.getFrontLeft());
        app.setFrontRightId(row.getFrontRight());
        app.setRearLeftId(row.getRearLeft());
        app.setRearRightId(row.getRearRight());
        app.setDeviceModel(model);
        app.setMotorType(type);
        app.setNickName(row.getNickName());
        // Set to 240 to match the standard passed to the constructor for both axles.
        app.setFrontStandardKpa(240);
        app.setRearStandardKpa(240);
        return row;
    }

    protected MotorDetial savedRow() {
        // Clears the DAO's cache so the row is read back from the database and shows what a screen
        // saved, not the object saveVehicle inserted.
        dao.detachAll();
        return dao.load("SN00000001");
    }

    /** Opens the settings hub (car hub for a car) and taps one of its rows. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openFromHub(int rowId) {
        // Type 4 opens the car hub and any other type the motorbike hub; the started intent's
        // class is then opened with that intent, so it gets whatever extras the hub put in.
        Activity hub = app.getMotorType() == 4 ? open(CarAppSettingActivity.class, null) : open(MotorAppSettingActivity.class, null);
        hub.findViewById(rowId).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        try {
            return (T) open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            // A missing class fails the test instead of surfacing as a checked exception.
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, and the controller is kept so
        // closeScreens can destroy it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    protected void destroy(Activity screen) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == screen) {
                // Runs the full pause, stop, destroy order; the controller stays in opened and is
                // skipped later because it is destroyed.
                controller.pause().stop().destroy();
            }
        }
    }

    /** Taps the view showing exactly this text in the window of the latest dialog. */
    protected static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    protected void tapInPopup(String text) {
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), text);
    }

    protected String popupText() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Null when there is no popup or it is hidden; otherwise the text of the content view's
        // first child, which must be a TextView.
        return popup != null && popup.isShowing() ? ((TextView) ((ViewGroup) popup.getContentView()).getChildAt(0)).getText().toString() : null;
    }

    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
    }

    private static View find(View view, String text) {
        // EditTexts are skipped so typed input that matches a label is never pressed in place of a
        // button; the search goes depth first and the first match wins.
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the view itself or its first descendant of the given type,
     * or null.
     */
    private static <V extends View> V first(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the latest dialog's input field and taps the button showing okText. */
    protected static void typeInDialog(String input, String okText) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(input);
        tap(dialog.getWindow().getDecorView(), okText);
    }

    /** Turns the latest picker's wheel to the option showing label and confirms. */
    protected static void pick(String label) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = first(root, NumberPicker.class);
        // Uses the label's index among the displayed values as the wheel value, which assumes the
        // picker's minimum is 0; the first Button in the dialog is then pressed as the confirm
        // button.
        wheel.setValue(java.util.Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
        first(root, Button.class).performClick();
    }

    protected static void titleLeft(Activity screen) {
        ((ViewGroup) screen.findViewById(com.obnetra.tpms.R.id.titlebar)).getChildAt(0).performClick();
    }

    protected static void titleRight(Activity screen) {
        ((ViewGroup) screen.findViewById(com.obnetra.tpms.R.id.titlebar)).getChildAt(2).performClick();
    }

    protected static void pressBack(Activity screen) {
        // A down and up pair goes through the screen's key handling like a real back press.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        // The latest toast shown in this test, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int resId) {
        return app.getString(resId);
    }
}
