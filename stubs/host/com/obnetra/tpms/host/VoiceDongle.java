/*
 * Stand-in for the voice dongle, the BLE box that takes a vehicle's alarm limits (name
 * "TPMS_Dongle01" unless given). It plays its part under Robolectric's Bluetooth shadows:
 * advertise() reports it to each LE scan the app runs on that adapter; the app's connectGatt is
 * accepted, and the link offers service ed01 with
 * fd01 (notify, with its CCC descriptor) and fd02 (write). Each frame the app writes to fd02 is
 * checked: 13 bytes, 0x55 first, last byte the CRC-8 (poly 0x07, init 0) of the first 12. Once
 * the app has written ENABLE_NOTIFICATION_VALUE to fd01's descriptor, every frame is answered
 * with one byte notified on fd01: the frame's position byte + 0x64 if accepted (motorbike 74/B4,
 * car 64/84/C4/A4), else the position byte itself (the fail code). failOnce(position) makes it
 * refuse the next frame for that position. As on a phone, the link's callbacks (connection,
 * notifications) reach the app later (posted to the main looper) on a binder thread of their own.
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

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class VoiceDongle {
    private static final UUID SERVICE = UUID.fromString("0000ed01-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final String address;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final Set<Integer> failNext = new HashSet<>();
    private final List<String> written = new ArrayList<>();
    private final List<String> accepted = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;

    public VoiceDongle() {
        this("TPMS_Dongle01", "C0:FF:EE:00:00:01");
    }

    public VoiceDongle(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /** Refuses the next frame for this position byte (e.g. 0x50 rear, 0x20 right front) once. */
    public void failOnce(int position) {
        failNext.add(position);
    }

    /** Every frame the app wrote to fd02, as upper-case hex, in order. */
    public List<String> getWrittenFrames() {
        return written;
    }

    /** The frames the dongle accepted, as upper-case hex, in order. */
    public List<String> getAcceptedFrames() {
        return accepted;
    }

    /** Whether the app holds the link open (false once it closed or disconnected it). */
    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /**
     * One advertisement, seen by each LE scan the app runs on the Bluetooth adapter of this
     * context (the scanning screen). Returns how many scans saw it.
     */
    public int advertise(Context context) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        // The record holds only the flags and complete-name structures, five bytes plus the name;
        // Android's legacy LE scan callback gets the full 62-byte scan record, zero-padded, as
        // G1Receiver hands its own.
        byte[] record = new byte[5 + nameBytes.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (nameBytes.length + 1);
        record[4] = 0x09;
        System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, -60, record);
        }
        return scans.size();
    }

    private void accept(BluetoothGatt connection) {
        final ShadowBluetoothGatt link = shadowOf(connection);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(notify);
        gatt = connection;
        app = link.getGattCallback();
        notifying = false;
        link.setGattCallback(new Peripheral());
        radio.post(() -> binder(() -> link.notifyConnection(address)));
    }

    private void receive(byte[] frame) {
        String hex = hex(frame);
        written.add(hex);
        int position = frame.length > 1 ? frame[1] & 0xFF : 0;
        boolean valid = frame.length == 13 && frame[0] == 0x55 && crc8(frame, 12) == (frame[12] & 0xFF);
        boolean ok = valid && !failNext.remove(position);
        if (ok) {
            accepted.add(hex);
        }
        final byte[] answer = {(byte) (ok ? position + 0x64 : position)};
        if (notifying) {
            radio.post(() -> binder(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    notify.setValue(answer);
                    app.onCharacteristicChanged(gatt, notify, answer);
                }
            }));
        }
    }

    /** Runs a callback on a thread of its own, as the Bluetooth stack does, and waits for it. */
    private static void binder(Runnable callback) {
        // Unlike Android, where the stack's binder thread runs a GATT callback while the app's
        // main thread goes on, here the posted main-looper task waits in join until the callback
        // has ended, and whatever the callback throws is thrown again on the main looper.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                callback.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "Binder:dongle");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("callback failed on the binder thread", failure[0]);
        }
    }

    private static int crc8(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02X", b & 0xFF));
        }
        return out.toString();
    }

    /** The dongle's side of the link: sees what the app sends, and hands the stack's callbacks on. */
    private class Peripheral extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (CCC.equals(descriptor.getUuid()) && descriptor.getCharacteristic() == notify) {
                notifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, descriptor.getValue());
            }
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicWrite(g, characteristic, status);
            if (WRITE.equals(characteristic.getUuid())) {
                receive(characteristic.getValue());
            }
        }
    }
}
