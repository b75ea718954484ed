/*
 * Start runner (not part of the app): starts the app under Robolectric, which is its host here.
 * It launches the launcher activity from the manifest, or the exported activity named by
 * -Dactivity=<simple or full class name>, optionally taps the views named by -Dclick=<id>[,<id>...]
 * (each tap may open the next screen, which then becomes the current one), prints the texts the
 * current screen shows and saves a PNG screenshot of it under target/screens/.
 * -Dvehicle=motorbike (a saved FreeGo motorbike, sensors 61A2B front and 61C3D rear) or
 * -Dvehicle=g1car (a saved G1 car, receiver AA:BB:CC:DD:EE:FF with sensors 11111111, 22222222,
 * 33333333, 44444444) and -Dreadings=<id>:<kPa>:<°C>[:low],... feed sensor readings through the
 * FreeGo sensor or G1 receiver stand-in once the screen is up. Services the screens start are
 * created, as Android would.
 * Run it with the README's start command.
 */
package com.obnetra.tpms.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnetra.tpms.bean.MotorDetial;
import com.obnetra.tpms.greendao.dao.MotorDetialDao;
import com.obnetra.tpms.greendao.manager.DaoSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStarter {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // The phone this runs on has Bluetooth LE, and the user allows location and camera.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> launchers = pm.queryIntentActivities(intent, 0);
            name = launchers.get(0).activityInfo.name;
        } else if (!name.contains(".")) {
            name = app.getPackageName() + ".activity." + name;
        }
        intent.setComponent(new ComponentName(app, name));
        // Every media source reports a 300 ms length and prepares with no delay, whereas a real
        // MediaPlayer takes both from the file it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        MotorDetialDao motors = DaoSessionManager.getInstance().getDaoSession().getMotorDetialDao();
        G1Receiver receiver = null;
        switch (System.getProperty("vehicle", "")) {
            case "motorbike":
                motors.insertOrReplace(new MotorDetial("SN0000000001", 3, "My motorbike", "FreeGo",
                        "61A2B", "61C3D", 240, .25f, .25f, 240, .25f, .25f, 80));
                break;
            case "g1car":
                motors.insertOrReplace(new MotorDetial("AABBCCDDEEFF", 4, "My car", "G1", "11111111",
                        "22222222", "33333333", "44444444", 240, .25f, .25f, 240, .25f, .25f, 80));
                receiver = new G1Receiver(app, "BUGOO TPMS", "AA:BB:CC:DD:EE:FF",
                        "11111111", "22222222", "33333333", "44444444");
                break;
        }
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        runStartedServices(app);

        for (String id : System.getProperty("click", "").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            int viewId = activity.getResources().getIdentifier(id, "id", app.getPackageName());
            activity.findViewById(viewId).performClick();
            runStartedServices(app);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                runStartedServices(app);
            }
        }

        // The monitor asks the G1 service to connect 3 s after it selects a G1 car.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        runStartedServices(app);
        for (String reading : System.getProperty("readings", "").split(",")) {
            if (reading.isEmpty()) {
                continue;
            }
            String[] part = reading.split(":");
            int kpa = Integer.parseInt(part[1]);
            int celsius = Integer.parseInt(part[2]);
            boolean low = part.length > 3;
            if (receiver != null) {
                receiver.send(part[0], kpa, celsius, low);
            } else {
                FreeGoSensors.advertise(app, part[0], kpa, celsius, low);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    /**
     * Creates the services the app asked to start and lists them as running, as Android would.
     */
    private void runStartedServices(Application app) throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            boolean isRunning = false;
            for (ActivityManager.RunningServiceInfo info : running) {
                isRunning |= info.service.equals(component);
            }
            // A service already in the list is skipped with no further onStartCommand, and a new
            // one always gets start id 1. Android instead calls onStartCommand again for each
            // startService on a running service and gives each call a new start id.
            if (!isRunning) {
                Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), started)
                        .create().startCommand(0, 1);
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = component;
                running.add(info);
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
