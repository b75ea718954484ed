/*
 * Immutable event that carries both unit strings in one object, so a subscriber gets the complete
 * pair from a single post. toString exists for logging.
 */
package com.obnetra.tpms.bean;

/**
 * Posted when the user picks another temperature or pressure unit.
 */
public class UnitChangeEvent {
    private String tempUnit;
    private String pressureUnit;

    public UnitChangeEvent(String tempUnit, String pressureUnit) {
        this.tempUnit = tempUnit;
        this.pressureUnit = pressureUnit;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    @Override
    public String toString() {
        return "UnitChangeEvent{" +
                "tempUnit='" + tempUnit + '\'' +
                ", pressureUnit='" + pressureUnit + '\'' +
                '}';
    }
}
