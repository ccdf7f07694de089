/*
 * Decoded push event: the device address, event type, data and time. It is the decoded counterpart
 * of the raw string in CmdAnalysisPushMsgParameter, and CmdPushMsgResult extends it with
 * eventData2.
 */
package com.rallador.rec.netlib.result;

/**
 * Event decoded from a push message; eventFlag is the pin, eventTime in epoch seconds.
 */
public class CmdAnalysisPushMsgResult {
    private String macAddr;
    private int eventType;
    private int eventData1;
    private int eventFlag;
    /**
     * The value is in seconds, not milliseconds, so multiply by 1000 before comparing it with
     * System.currentTimeMillis().
     */
    private long eventTime;
    public String getMacAddr() {
        return macAddr;
    }
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
    public int getEventType() {
        return eventType;
    }
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
    public int getEventData1() {
        return eventData1;
    }
    public void setEventData1(int eventData1) {
        this.eventData1 = eventData1;
    }
    public int getEventFlag() {
        return eventFlag;
    }
    public void setEventFlag(int eventFlag) {
        this.eventFlag = eventFlag;
    }
    public long getEventTime() {
        return eventTime;
    }
    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
