/*
 * Event object reporting a destination code, a status code, a message and an optional learn ID;
 * every field is set once in a constructor, and message is readable only through toString.
 */
package com.obnetra.tpms.bean;

public class LearnIdEvent {
    private int status;
    private int des;
    private String message;
    private String learnId;

    /**
     * Takes des before status, the reverse of the field order; learnId stays null, so getLearnId
     * returns null for events built here.
     */
    public LearnIdEvent(int des, int status, String message) {
        this.status = status;
        this.des = des;
        this.message = message;
    }

    public LearnIdEvent(int des, int status, String message, String learnId) {
        this.status = status;
        this.des = des;
        this.message = message;
        this.learnId = learnId;
    }

    public int getStatus() {
        return status;
    }

    public int getDes() {
        return des;
    }


    public String getLearnId() {
        return learnId;
    }

    @Override
    public String toString() {
        return "EventLearnID{" +
                "mssage='" + message + '\'' +
                ", status=" + status +
                ", des=" + des +
                ", learnID='" + learnId + '\'' +
                '}';
    }
}
