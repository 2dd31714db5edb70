package com.elnomex.seats.model.bean;

/**
 * One device attribute (aid). The server's device description (Device.attrs) supplies type, diff
 * and control; values read from the seat carry aid, value and the reporting state (ts, lastValue,
 * alarm, alarmAid).
 */
public class Attribute {
    private int aid;
    private String value;
    /**
     * 1 marks a numeric attribute whose changes are reported only beyond diff.
     */
    private int type;
    /**
     * Smallest change worth reporting; also the sampling value sent to the seat for this aid.
     */
    private int diff;
    /**
     * 1 marks an aid that the seat lets the app control.
     */
    private int control;
    private long ts;
    private String lastValue;
    /**
     * 1 while the value raises an alarm, 0 otherwise.
     */
    private int alarm;
    private boolean alarmAid;

    public Attribute() {
    }

    public Attribute(int aid, String value) {
        this.aid = aid;
        this.value = value;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getDiff() {
        return diff;
    }

    public int getControl() {
        return control;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public boolean isAlarmAid() {
        return alarmAid;
    }

    public void setAlarmAid(boolean alarmAid) {
        this.alarmAid = alarmAid;
    }
}
