/*
 * Stand-in for FreeGo tyre sensors, which are BLE beacons. A sensor reading is encoded as the
 * sensor sends it and handed to the app the way AltBeacon's ranging does at the end of a scan
 * cycle: to every range notifier of the app's BeaconManager, with the sensor's region.
 * New sensors (ids "6XXXX"): UUID 678b8a47-..., id2 = the 4 hex digits of the id, id3 = (°C + 40)
 * in the top 7 bits and kPa / 2 in the low 9 bits. Old sensors (ids "0XXXX"/"1XXXX"): UUID
 * b54adc00-..., id3 first byte = the id's first digit in bit 7 and °C + 40 in bits 0-6, second
 * byte = kPa / 2.5. A low battery is sent as the raw temperature 127.
 */
package com.obnetra.tpms.host;

import android.content.Context;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.Collections;

public class FreeGoSensors {
    private static final String NEW_UUID = "678b8a47-46e9-4600-9384-7b397f4ed506";
    private static final String OLD_UUID = "b54adc00-67f9-11d9-9669-0800200c9a66";

    /** One advertisement of the sensor with this id, as the app's beacon scan receives it. */
    public static void advertise(Context context, String id, int kpa, int celsius, boolean lowBattery) {
        int rawTemp = lowBattery ? 127 : celsius + 40;
        boolean newFormat = id.startsWith("6");
        int id3 = newFormat
                ? rawTemp << 9 | (kpa / 2)
                : (id.startsWith("1") ? 0x80 : 0) << 8 | rawTemp << 8 | (int) Math.ceil(kpa / 2.5);
        String uuid = newFormat ? NEW_UUID : OLD_UUID;
        Beacon beacon = new Beacon.Builder()
                .setId1(uuid)
                .setId2(String.valueOf(Integer.parseInt(id.substring(1), 16)))
                .setId3(String.valueOf(id3))
                .setTxPower(-59)
                .setRssi(-60)
                .build();
        Region region = new Region(newFormat ? "MOTOR" : "MOTOR1", Identifier.parse(uuid), null, null);
        BeaconManager manager = BeaconManager.getInstanceForApplication(context);
        // Each call hands over only this one beacon; AltBeacon's ranging passes all beacons seen
        // in the region during the scan cycle in one call, so two sensors advertised one after the
        // other arrive here as two calls.
        for (RangeNotifier notifier : manager.getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }
    }
}
