/*
 * Stand-in for the G1 tyre-pressure receiver, a BLE GATT peripheral. It holds the receiver's GATT
 * service cb00: cb01 realtime and cb02 status (notify, with a 0x2902 descriptor), the sensor-id
 * slots cb05 LF, cb06 RF, cb07 LR, cb08 RR (read/write, 4 bytes each), the limit slots cb09-cb0C
 * (UINT16 kPa + 100) and cb0F/cb10 (SINT8 °C) (write). Under Robolectric's Bluetooth shadows it
 * lets the app connect to its MAC (the link comes up after connectGatt returns), answers reads and
 * acknowledges writes after the request returns, as a device does (Robolectric alone answers
 * inside the request, which makes the service's id-read loop recurse), keeping what was written; and
 * it notifies 7-byte readings in the receiver's format: 4 bytes sensor id, °C + 50, flags (bit 3
 * alarm, bits 1-0 = bits 9-8 of kPa + 100), low byte of kPa + 100.
 */
package com.obnetra.tpms.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obnetra.tpms.constant.BleUuids;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class G1Receiver {
    private final String mac;
    private final BluetoothDevice device;
    private final BluetoothGattService service =
            new BluetoothGattService(BleUuids.uuidCb00, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Map<UUID, byte[]> memory = new HashMap<>();
    private final Handler air = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private boolean notifying;

    /**
     * A receiver named name ("BUGOO TPMS", "BUGOO_A1S") with this MAC ("AA:BB:CC:DD:EE:FF") whose
     * slots hold these 8-hex sensor ids.
     */
    public G1Receiver(Context context, String name, String mac, String lf, String rf, String lr, String rr) {
        this.mac = mac;
        add(BleUuids.uuidCb01, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        add(BleUuids.uuidCb02, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
        int idProps = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
        add(BleUuids.uuidCb05, idProps, lf);
        add(BleUuids.uuidCb06, idProps, rf);
        add(BleUuids.uuidCb07, idProps, lr);
        add(BleUuids.uuidCb08, idProps, rr);
        for (UUID limit : new UUID[]{BleUuids.uuidCb09, BleUuids.uuidCb0A, BleUuids.uuidCb0B,
                BleUuids.uuidCb0C, BleUuids.uuidCb0F, BleUuids.uuidCb10}) {
            add(limit, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
        }
        device = context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            notifying = false;
            ShadowBluetoothGatt shadow = shadowOf(g);
            shadow.addDiscoverableService(service);
            shadow.setGattCallback(new Answering(shadow.getGattCallback()));
            // The connection state change is posted to the main looper and so reaches the app's
            // callback there; on a phone the Bluetooth stack delivers it on a binder thread of its
            // own.
            air.post(() -> shadow.notifyConnection(mac));
        });
    }

    /**
     * Advertises once to the app's running LE scans (legacy startLeScan callbacks), which get the
     * full 62-byte record: the advertising data (flags, service cb00), zero-padded.
     */
    public void advertise() {
        byte[] record = Arrays.copyOf(new byte[]{2, 1, 6, 3, 3, 0x00, (byte) 0xCB}, 62);
        for (BluetoothAdapter.LeScanCallback scan
                : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
        }
    }

    /**
     * Notifies one reading on cb01 if the link is up and the app has turned cb01's notifications on;
     * returns whether it was sent.
     */
    public boolean send(String sensorId, int kpa, int celsius, boolean alarm) {
        BluetoothGattCharacteristic realtime = service.getCharacteristic(BleUuids.uuidCb01);
        if (!isConnected() || !notifying) {
            return false;
        }
        int raw = kpa + 100;
        byte[] id = hexToBytes(sensorId);
        realtime.setValue(new byte[]{id[0], id[1], id[2], id[3], (byte) (celsius + 50),
                (byte) ((alarm ? 0x08 : 0) | (raw >> 8 & 3)), (byte) raw});
        // The notification reaches the app's callback at once, on the thread that called send; on
        // a phone the Bluetooth stack delivers it later on a binder thread.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, realtime);
        return true;
    }

    /** What the receiver holds in a characteristic (its id, or what the app last wrote), upper-case hex. */
    public String value(UUID characteristic) {
        byte[] value = memory.get(characteristic);
        if (value == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Drops the link (out of range for a moment); the app's next connect succeeds again. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    private void add(UUID uuid, int properties, String hexValue) {
        int permissions = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, permissions);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(BleUuids.clientConfig,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        if (hexValue != null) {
            memory.put(uuid, hexToBytes(hexValue));
            characteristic.setValue(hexToBytes(hexValue));
        }
        service.addCharacteristic(characteristic);
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The app's callback, with answers to its requests delivered after the request returns. */
    private class Answering extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Answering(BluetoothGattCallback app) {
            this.app = app;
        }

        private void later(BluetoothGatt g, Runnable answer) {
            air.post(() -> {
                if (shadowOf(g).isConnected()) {
                    answer.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            later(g, () -> {
                c.setValue(memory.get(c.getUuid()));
                app.onCharacteristicRead(g, c, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (shadowOf(g).isConnected()) {
                memory.put(c.getUuid(), c.getValue().clone());
            }
            later(g, () -> app.onCharacteristicWrite(g, c, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (shadowOf(g).isConnected() && d.getCharacteristic().getUuid().equals(BleUuids.uuidCb01)) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            later(g, () -> app.onDescriptorWrite(g, d, status));
        }
    }
}
