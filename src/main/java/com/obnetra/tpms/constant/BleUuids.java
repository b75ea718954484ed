/*
 * Holds the Bluetooth UUIDs the app uses for its BLE services, characteristics and descriptors as
 * shared constants. Each one is a 16-bit short value placed into the standard Bluetooth base UUID.
 * Only the third and fourth hex pairs of the first group differ between them.
 */
package com.obnetra.tpms.constant;

import java.util.UUID;

public class BleUuids {
    public static final UUID uuidCb00 = UUID.fromString("0000cb00-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb01 = UUID.fromString("0000cb01-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb02 = UUID.fromString("0000cb02-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb03 = UUID.fromString("0000cb03-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb04 = UUID.fromString("0000cb04-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb05 = UUID.fromString("0000cb05-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb06 = UUID.fromString("0000cb06-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb07 = UUID.fromString("0000cb07-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb08 = UUID.fromString("0000cb08-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb09 = UUID.fromString("0000cb09-0000-1000-8000-00805f9b34fb");
    /**
     * The uppercase hex letters here parse the same as lowercase ones, and toString prints them in
     * lowercase. Compare these constants with equals, not against their literal text.
     */
    public static final UUID uuidCb0A = UUID.fromString("0000cb0A-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb0B = UUID.fromString("0000cb0B-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb0C = UUID.fromString("0000cb0C-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb0D = UUID.fromString("0000cb0D-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb0E = UUID.fromString("0000cb0E-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb0F = UUID.fromString("0000cb0F-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb10 = UUID.fromString("0000cb10-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidCb11 = UUID.fromString("0000cb11-0000-1000-8000-00805f9b34fb");

    public static final UUID batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    /**
     * 0x2902 is the standard client characteristic configuration descriptor, which a client writes
     * to turn notifications or indications on for a characteristic.
     */
    public static final UUID clientConfig = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID uuidEd01 = UUID.fromString("0000ed01-0000-1000-8000-00805f9b34fb");

    public static final UUID uuidFd02 = UUID.fromString("0000fd02-0000-1000-8000-00805f9b34fb");
    public static final UUID uuidFd01 = UUID.fromString("0000fd01-0000-1000-8000-00805f9b34fb");
}
