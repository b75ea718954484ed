/*
 * Event object carrying a map from UUID to integer; value stays null until setValue runs, and
 * getValue returns the same map object that was set.
 */
package com.obnetra.tpms.bean;

import java.util.Map;
import java.util.UUID;

public class PressureBalanceEvent {
    private Map<UUID, Integer> value;

    public  Map<UUID, Integer> getValue() {
        return value;
    }

    public void setValue(Map<UUID, Integer> value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventPressure_Balance{" +
                "value=" + value +
                '}';
    }
}
