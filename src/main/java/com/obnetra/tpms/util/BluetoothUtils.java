/*
 * Checks the phone for BLE hardware and reports on or switches on the Bluetooth adapter.
 * getBluetoothAdapter runs isBleSupported first, while the enabled checks use the default adapter
 * and need no context.
 */
package com.obnetra.tpms.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public class BluetoothUtils {
    // 是否支持BLE
    public static boolean isBleSupported(Context context) {
        // 硬件是否支持
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Every failed check shows this toast as a side effect, including checks made through
            // getBluetoothAdapter.
            ToastUtils.show(context, "您的手机不支持蓝牙4.0");
            return false;
        }
        return true;
    }

    /**
     * @Description 获取蓝牙适配器，不支持BLE时返回null
     */
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        if (!isBleSupported(context)) {
            // Null here means there is no BLE hardware, and the user has already been shown the
            // toast.
            return null;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    /**
     * @Description 蓝牙是否开启
     */
    public static boolean isBluetoothEnabled() {
        boolean isEnabled = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            isEnabled = bluetoothAdapter.isEnabled();
        }
        return isEnabled;
    }

    /**
     * @Description 开启蓝牙
     */
    public static boolean enableBluetooth() {
        boolean isEnabled = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            // enable() reports whether the request to turn the adapter on was accepted; the
            // adapter may still be off when this returns.
            isEnabled = bluetoothAdapter.enable();
        }
        return isEnabled;
    }
}
