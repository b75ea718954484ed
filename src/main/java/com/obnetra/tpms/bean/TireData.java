/*
 * Immutable reading: the constructor fills all five fields and there are no setters, so no
 * subscriber can alter a posted reading. time has no getter and is read only by toString, which is
 * for logging.
 */
package com.obnetra.tpms.bean;

/**
 * One reading of one tyre sensor, posted on the event bus by the tyre services.
 */
public class TireData {
    private String tireId;
    private int pressure;
    private int temperature;
    private int lowPower;
    private long time;

    /**
     * pressure in kPa, temperature in °C; lowPower is the sensor's alarm flag, 1 when set.
     */
    public TireData(String tireId, int pressure, int temperature, int lowPower, long time) {
        this.tireId = tireId;
        this.pressure = pressure;
        this.temperature = temperature;
        this.lowPower = lowPower;
        this.time = time;
    }

    public String getTireId() {
        return tireId;
    }

    public int getPressure() {
        return pressure;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getLowPower() {
        return lowPower;
    }

    @Override
    public String toString() {
        return "TireData{" +
                "tireId='" + tireId + '\'' +
                ", pressure=" + pressure +
                ", temperature=" + temperature +
                ", lowPower=" + lowPower +
                ", time=" + time +
                '}';
    }
}
