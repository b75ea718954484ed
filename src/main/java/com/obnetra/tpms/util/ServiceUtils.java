/*
 * Helpers over the activity manager and package manager for checking, starting and stopping
 * services and for reading the app's version name.
 */
package com.obnetra.tpms.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

public class ServiceUtils {
    /**
     * Whether a service of this app with the given class name is running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Walks every running service the caller may see and compares only the class name, so
        // className must be the full name returned by Class.getName().
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void startService(Context context, Class<?> serviceClass) {
        // Starts the service; if it is already running, it receives another start command instead.
        context.startService(new Intent(context, serviceClass));
    }

    /**
     * Stops the service by name; a name with no such service stops nothing.
     */
    public static void stopService(Context context, String className) {
        Intent intent = new Intent();
        // The component is this context's package plus the given class name. stopService reports
        // false when no such service is running, and that result is dropped here.
        intent.setComponent(new ComponentName(context, className));
        context.stopService(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
