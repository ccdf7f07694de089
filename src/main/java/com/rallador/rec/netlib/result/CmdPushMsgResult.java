/*
 * Cloud push event: every decoded field of CmdAnalysisPushMsgResult plus a second data value,
 * eventData2.
 */
package com.rallador.rec.netlib.result;

/**
 * Event reported through the cloud.
 */
public class CmdPushMsgResult extends CmdAnalysisPushMsgResult {
    private int eventData2;
    public int getEventData2() {
        return eventData2;
    }
    public void setEventData2(int eventData2) {
        this.eventData2 = eventData2;
    }
}
