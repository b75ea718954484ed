/*
 * Event object carrying a map from UUID to string together with two integer codes, receiveStatus
 * and status; only the map and receiveStatus have getters.
 */
package com.obnetra.tpms.bean;

import java.util.Map;
import java.util.UUID;

public class LocationGoneEvent {

    private int receiveStatus;
    private Map<UUID, String> change;
    private int status;

    /**
     * Keeps the caller's map reference rather than a copy, so later changes to that map show
     * through getChange.
     */
    public LocationGoneEvent(Map<UUID, String> change, int receiveStatus, int status) {
        this.change = change;
        this.receiveStatus = receiveStatus;
        this.status = status;
    }

    public Map<UUID, String> getChange() {
        return change;
    }

    public int getReceiveStatus() {
        return receiveStatus;
    }

    @Override
    public String toString() {
        return "EventChangeLocationGone{" +
                "change=" + change +
                ", receiveStatus=" + receiveStatus +
                ", status=" + status +
                '}';
    }
}
