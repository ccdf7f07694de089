/*
 * One per-pin push flag as listed in CmdDeviceInfoResult.pushFlag; CmdSetPushFlagParameter and
 * CmdSetPushFlagResult use the same pinIndex and pushStatus pair.
 */
package com.rallador.rec.netlib.result;

/**
 * Push flag of one pin; pushStatus 1 means on.
 */
public class PushStatus {
    private int pinIndex;
    private int pushStatus;
    public int getPinIndex() {
        return pinIndex;
    }
    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }
    public int getPushStatus() {
        return pushStatus;
    }
    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }
}
