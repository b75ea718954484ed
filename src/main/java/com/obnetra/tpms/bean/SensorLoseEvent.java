/*
 * Event object carrying a destination code, four per-position sensor flags named LF, RF, LR and
 * RR, and a message; it has no getters, so its contents are visible only through toString.
 */
package com.obnetra.tpms.bean;

public class SensorLoseEvent {
    private int status;
    private boolean sensorLF;
    private boolean sensorRF;
    private boolean sensorLR;
    private boolean sensorRR;
    private String msg;
    private int destination;

    /**
     * The four booleans are taken in LF, RF, LR, RR order; because they share a type, a swapped
     * pair compiles without complaint.
     */
    public SensorLoseEvent(int destination, boolean sensorLF, boolean sensorRF, boolean sensorLR, boolean sensorRR,  String msg) {
        this.destination = destination;
        this.sensorLF = sensorLF;
        this.sensorRF = sensorRF;
        this.sensorLR = sensorLR;
        this.sensorRR = sensorRR;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "EventSensorLose{" +
                "destination=" + destination +
                ", status=" + status +
                ", sensorLF=" + sensorLF +
                ", sensorRF=" + sensorRF +
                ", sensorLR=" + sensorLR +
                ", sensorRR=" + sensorRR +
                ", msg='" + msg + '\'' +
                '}';
    }
}
