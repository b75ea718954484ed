/*
 * Event object pairing a UUID with a learn ID string, both fixed by the constructor and read back
 * through getters; toString labels it EventLearnIDGone.
 */
package com.obnetra.tpms.bean;

import java.util.UUID;

public class LearnIdGoneEvent {
    private UUID uuid;
    private String learnId;
    private int status;

    public LearnIdGoneEvent( UUID uuid, String learnId) {
        this.uuid = uuid;
        this.learnId = learnId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getLearnId() {
        return learnId;
    }

    @Override
    public String toString() {
        return "EventLearnIDGone{" +
                "uuid=" + uuid +
                ", learnID='" + learnId + '\'' +
                ", status=" + status +
                '}';
    }
}
