/*
 * Event object whose destination code and sn string are fixed by the constructor; only destination
 * has a getter, so sn appears only in toString output, labelled EventDevcieChange.
 */
package com.obnetra.tpms.bean;

public class DeviceChangeEvent {
    private int destination;
    private String sn;

    public DeviceChangeEvent(int destination, String sn) {
        this.destination = destination;
        this.sn = sn;
    }

    public int getDestination() {
        return destination;
    }

    @Override
    public String toString() {
        return "EventDevcieChange{" +
                "destination=" + destination +
                ", sn='" + sn + '\'' +
                '}';
    }
}
