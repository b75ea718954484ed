/*
 * Shows short toasts through one shared Toast, so a new message replaces the one on screen instead
 * of queuing behind it.
 */
package com.obnetra.tpms.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static boolean enabled = true;
    public static Toast toast;

    public static void show(Context context, CharSequence text) {
        if (toast == null) {
            // The shared toast keeps the first caller's context; later calls ignore their context
            // argument.
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(Context context, int resId) {
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
        }
        toast.show();
    }
}
