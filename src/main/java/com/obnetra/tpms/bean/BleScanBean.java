/*
 * Plain holder for four string values (name, scanRecord, bluetoothDevice and rssi), each filled
 * through a setter; only name has a getter, so the other three can be read back only through
 * toString.
 */
package com.obnetra.tpms.bean;

public class BleScanBean {
    private String name;
    private String scanRecord;
    private String bluetoothDevice;
    private String rssi;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScanRecord(String scanRecord) {
        this.scanRecord = scanRecord;
    }

    public void setBluetoothDevice(String bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        // The output is labelled A1sBean rather than with the class name, which matters when
        // searching logs for these objects.
        return "A1sBean{" +
                "name='" + name + '\'' +
                ", scanRecord='" + scanRecord + '\'' +
                ", bluetoothDevice='" + bluetoothDevice + '\'' +
                ", rssi='" + rssi + '\'' +
                '}';
    }
}
